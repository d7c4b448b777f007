-- The schema the library reads and calls, in HSQLDB's Oracle syntax mode, run by the database
-- stand-in (stubs/) the first time a database is opened. Statements are separated by a line
-- holding only '/'. Each part below belongs to one area of the library.

-- [stand-in] connection

create table Version (
    Software varchar(30) not null primary key,
    MinHiMajor int, MinLoMajor int, MinHiMinor int, MinLoMinor int,
    MaxHiMajor int, MaxLoMajor int, MaxHiMinor int, MaxLoMinor int
)
/
insert into Version values ('Reflex', 1, 0, 0, 0, 1, 99, 99, 99)
/

-- [app config]

create table ApplicationData (
    Application varchar(100) not null,
    ParameterName varchar(200) not null,
    ParameterValue varchar(4000),
    OrderField int
)
/
create table ApplicationConfiguration (
    OracleAccount varchar(50) not null,
    Application varchar(100) not null,
    ParameterName varchar(200) not null,
    ParameterText varchar(4000),
    primary key (OracleAccount, Application, ParameterName)
)
/
create schema PKG_RMS_UTIL
/
-- Accounts compare without regard to case, as ApplicationConfigurationLoad reads them.
create procedure PKG_RMS_UTIL.SAVE_APP_CONFIGURATION(in p_OracleAccount varchar(50),
    in p_Application varchar(100), in p_ParameterName varchar(200), in p_ParameterText varchar(4000),
    out p_Error int, out p_Result varchar(4000))
modifies sql data begin atomic
    if exists (select 1 from public.ApplicationConfiguration where upper(OracleAccount) = upper(p_OracleAccount)
               and Application = p_Application and ParameterName = p_ParameterName) then
        update public.ApplicationConfiguration set ParameterText = p_ParameterText
         where upper(OracleAccount) = upper(p_OracleAccount) and Application = p_Application
           and ParameterName = p_ParameterName;
    else
        insert into public.ApplicationConfiguration (OracleAccount, Application, ParameterName, ParameterText)
        values (p_OracleAccount, p_Application, p_ParameterName, p_ParameterText);
    end if;
    set p_Error = 0;
    set p_Result = null;
end
/
-- Called as a function: p_Return is its result, 0 for done.
create procedure PKG_RMS_UTIL.insert_app_configuration(out p_Return int, in p_OracleAccount varchar(50),
    in p_Application varchar(100), in p_ParameterName varchar(200), in p_ParameterText varchar(4000),
    out p_Result varchar(4000))
modifies sql data begin atomic
    declare v_Error int;
    declare v_Result varchar(4000);
    call PKG_RMS_UTIL.SAVE_APP_CONFIGURATION(p_OracleAccount, p_Application, p_ParameterName, p_ParameterText,
        v_Error, v_Result);
    set p_Return = v_Error;
    set p_Result = v_Result;
end
/
create procedure PKG_RMS_UTIL.DELETE_APP_CONFIGURATION(in p_OracleAccount varchar(50),
    in p_Application varchar(100), in p_ParameterName varchar(200), out p_Result varchar(4000))
modifies sql data begin atomic
    declare v_Count int;
    delete from public.ApplicationConfiguration where upper(OracleAccount) = upper(p_OracleAccount)
       and Application = p_Application and ParameterName = p_ParameterName;
    get diagnostics v_Count = row_count;
    if v_Count = 0 then
        set p_Result = 'No configuration ' || p_ParameterName || ' for ' || p_OracleAccount || ' in ' || p_Application;
    else
        set p_Result = null;
    end if;
end
/
create procedure PKG_RMS_UTIL.insert_app_Data(in p_Application varchar(100), in p_ParameterName varchar(200),
    in p_ParameterValue varchar(4000), in p_OrderField int, out p_Result varchar(4000))
modifies sql data begin atomic
    insert into public.ApplicationData (Application, ParameterName, ParameterValue, OrderField)
    values (p_Application, p_ParameterName, p_ParameterValue, p_OrderField);
    set p_Result = null;
end
/
-- The application matches as ApplicationDataLoad reads it. A name may hold the same value more
-- than once: every such row goes, and none is no error.
create procedure PKG_RMS_UTIL.delete_app_data(in p_Application varchar(100), in p_ParameterName varchar(200),
    in p_ParameterValue varchar(4000), out p_Result varchar(4000))
modifies sql data begin atomic
    delete from public.ApplicationData where lower(Application) = lower(p_Application)
       and ParameterName = p_ParameterName and ParameterValue = p_ParameterValue;
    set p_Result = null;
end
/

-- [static data]

create table CURRENCY (
    CCY varchar(3) not null primary key, INEUROYN varchar(1), EURORATE float, PRECISION float,
    DECIMALPLACE int, CCYDESCRIPTION varchar(100), BANKINGDAYS varchar(20), ONSHORECCY varchar(3),
    BOOKRUNNERBOOK varchar(30), NONDELIVERABLEYN varchar(1), CURRENCYTYPE varchar(20),
    INACTIVEDATE date, VALUEDATEROLLCITY varchar(3), VALUEDATEROLLTIME varchar(4),
    SPOTDATEDAYS int, ARABICYN varchar(1) default 'N' not null
)
/
create table CITY (
    CITYID varchar(3) not null primary key, CITYNAME varchar(50), COUNTRY varchar(50),
    ORDEREXPIRATIONCITYYN varchar(1), GMTADJUSTMENT int, LONDONWINTERGMTADJUSTMENT int,
    LONDONSUMMERGMTADJUSTMENT int, ONWINTERORSUMMERGMTADJUSTMENT varchar(1),
    SEASONCHANGESWITHCITYID varchar(3)
)
/
create table HOLIDAY (
    MARKET varchar(3) not null, HOLIDAYDATE date not null, primary key (MARKET, HOLIDAYDATE)
)
/
create table WSSTORMSBOOKMAPDETAIL (
    BOOKNAME varchar(50) not null, WSSAREA varchar(50) not null, WSSPORTFOLIO varchar(50) not null
)
/
create table BOOK (
    BOOKNAME varchar(50) not null primary key
)
/
create table RATESET (
    RATESETID int not null, VERSION int not null, MARKETDATE date not null,
    FIXINGREFERENCE varchar(30) not null, primary key (RATESETID, VERSION)
)
/
create table SPOT (
    RATESETID int not null, VERSION int not null, NUMERATORCCY varchar(3) not null,
    DENOMINATORCCY varchar(3) not null, MID float
)
/
create table REFLEXUSERMAP (
    RMSUSER varchar(100), REFLEXUSER varchar(50), RMSORACLEACCOUNT varchar(30)
)
/
create table FULLDBPERSON (
    EMAIL varchar(100), CENTRE varchar(50), ACCOUNTSTATUS varchar(20)
)
/
-- ValidateBook: the book when BOOK holds it, null otherwise.
create procedure PKG_RMS_UTIL.ValidateBook(out p_Result varchar(50), in p_Book varchar(50))
reads sql data begin atomic
    set p_Result = (select max(BOOKNAME) from public.BOOK where BOOKNAME = p_Book);
end
/

-- [spot loads]

create sequence ReflexConfigChangeID_Seq start with 1
/
create table SpotAdminConfig (
    CcyPair varchar(20) not null, TemporaryYN char(1) not null, EnteredBy varchar(50), ValueDate date,
    PriceSource varchar(50), Owner varchar(50), ManualTradeableYN char(1) not null, ManualShade double,
    DisplayDecimals int, TickSize double, RoundingTicks double, MinForwardPoints double,
    MaxForwardPoints double,
    primary key (CcyPair, TemporaryYN)
)
/
create table SpotAdminConfigLadder (
    CcyPair varchar(20) not null, LadderName varchar(50) not null, LadderSubName varchar(50) not null,
    TemporaryYN char(1) not null, ActiveYN char(1) not null, AlwaysTradeableYN char(1) not null,
    ManualTradeableYN char(1) not null, SpreadAdjustment double, EndDays varchar(50), EndTime date,
    EndTimeZone varchar(50), Phi double,
    primary key (CcyPair, LadderName, LadderSubName, TemporaryYN)
)
/
create table SpotAdminConfigLadderRung (
    CcyPair varchar(20) not null, LadderName varchar(50) not null, LadderSubName varchar(50) not null,
    TemporaryYN char(1) not null, EnabledYN char(1) not null, MaxTradingLimit double, MinSpread double,
    MaxSpread double, Book varchar(50), CoreRungYN char(1)
)
/
create table SpotAdminConfigAlert (
    CcyPair varchar(20) not null, LadderName varchar(50) not null, LadderSubName varchar(50) not null,
    AlertName varchar(100) not null, TemporaryYN char(1) not null, EnabledYN char(1) not null,
    AlertParam varchar(50),
    primary key (CcyPair, LadderName, LadderSubName, AlertName, TemporaryYN)
)
/
create table SpotAdminConfigCross (
    CcyPair varchar(20) not null primary key, PriceSource1 varchar(50), CcyPair1 varchar(20),
    PriceSource2 varchar(50), CcyPair2 varchar(20), Operation varchar(10) not null, Percentage double,
    CrossAdjustment double
)
/
create table SpotAdminConfigBlend (
    CcyPair varchar(20) not null, BlendName varchar(50) not null, PriceSource varchar(50) not null,
    InvertSpread double, MinimumSpread double,
    primary key (CcyPair, BlendName, PriceSource)
)
/
create table SpotAdminConfigDefault (
    CcyPair varchar(20) not null, PriceSource varchar(50), ManualTradeableYN char(1), EndDays varchar(50),
    EndTime date, EndTimeZone varchar(50)
)
/
create table FutureSource (
    CcyPair varchar(20) not null, PriceSource varchar(50) not null, Tenor varchar(20) not null,
    EnteredBy varchar(50), ActiveYN char(1) not null, InitializedYN char(1) not null,
    AdjustmentEnteredDate timestamp, AdjustmentEnteredValue double, AdjustmentRecalculatedDate timestamp,
    ExchangeAdjustment double, ValueDate date, FixedAdjustment double,
    primary key (CcyPair, PriceSource, Tenor)
)
/
create table FutureSourceMultiplier (
    CcyPair varchar(20) not null, PriceSource varchar(50) not null, Multiplier double,
    primary key (CcyPair, PriceSource)
)
/
create table ReutersFeedConfig (
    CcyPair varchar(20) not null, PriceSource varchar(50) not null, ReutersSource varchar(50),
    Ric varchar(50),
    primary key (CcyPair, PriceSource)
)
/

-- [spot stores]

-- pkg_spotadmin: the spot configuration writes. p_Result is null on success, else the reason.
-- Rows with TemporaryYN 'Y' are the working copy, 'N' the permanent one. The Java code's commits
-- decide what is kept (p_Commit flags are not used here); publishing has no part in this schema.
create schema pkg_spotadmin
/
-- Copies the ladders (with rungs and alerts) of a pair, one ladder or one sub-ladder (null names
-- stand for all) from the p_From copy over the p_To copy.
create procedure pkg_spotadmin.CopyLadders(in p_CcyPair varchar(20), in p_LadderName varchar(50),
    in p_LadderSubName varchar(50), in p_From varchar(1), in p_To varchar(1))
modifies sql data begin atomic
    delete from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and TemporaryYN = p_To
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
    delete from public.SpotAdminConfigLadderRung where CcyPair = p_CcyPair and TemporaryYN = p_To
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
    delete from public.SpotAdminConfigAlert where CcyPair = p_CcyPair and TemporaryYN = p_To
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
    insert into public.SpotAdminConfigLadder select CcyPair, LadderName, LadderSubName, p_To, ActiveYN,
        AlwaysTradeableYN, ManualTradeableYN, SpreadAdjustment, EndDays, EndTime, EndTimeZone, Phi
        from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and TemporaryYN = p_From
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
    insert into public.SpotAdminConfigLadderRung select CcyPair, LadderName, LadderSubName, p_To, EnabledYN,
        MaxTradingLimit, MinSpread, MaxSpread, Book, CoreRungYN
        from public.SpotAdminConfigLadderRung where CcyPair = p_CcyPair and TemporaryYN = p_From
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
    insert into public.SpotAdminConfigAlert select CcyPair, LadderName, LadderSubName, AlertName, p_To,
        EnabledYN, AlertParam
        from public.SpotAdminConfigAlert where CcyPair = p_CcyPair and TemporaryYN = p_From
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
end
/
create procedure pkg_spotadmin.SetPriceSource(in p_User varchar(50), in p_ccyPair varchar(20),
    in p_PriceSource varchar(50), in p_temporaryYN varchar(1), out p_Result varchar(4000))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfig where CcyPair = p_ccyPair and TemporaryYN = p_temporaryYN) then
        set p_Result = 'No config for ' || p_ccyPair;
    else
        update public.SpotAdminConfig set PriceSource = p_PriceSource, EnteredBy = p_User
            where CcyPair = p_ccyPair and TemporaryYN = p_temporaryYN;
    end if;
end
/
create procedure pkg_spotadmin.SetPriceSourceTP(in p_User varchar(50), in p_ccyPair varchar(20),
    in p_PriceSource varchar(50), out p_Result varchar(4000))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No config for ' || p_ccyPair;
    else
        update public.SpotAdminConfig set PriceSource = p_PriceSource, EnteredBy = p_User where CcyPair = p_ccyPair;
    end if;
end
/
create procedure pkg_spotadmin.SetPriceSourceWoPublishing(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_PriceSource varchar(50))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfig where CcyPair = p_CcyPair and TemporaryYN = 'Y') then
        set p_Result = 'No config for ' || p_CcyPair;
    else
        update public.SpotAdminConfig set PriceSource = p_PriceSource, EnteredBy = p_User
            where CcyPair = p_CcyPair and TemporaryYN = 'Y';
    end if;
end
/
create procedure pkg_spotadmin.SetValueDate(in p_User varchar(50), in p_ccyPair varchar(20) array,
    in p_ValueDate varchar(20), out p_Result varchar(4000))
modifies sql data begin atomic
    declare v_missing varchar(20);
    set p_Result = null;
    set v_missing = (select min(t.p) from unnest(p_ccyPair) as t(p)
        where not exists (select 1 from public.SpotAdminConfig c where c.CcyPair = t.p));
    if v_missing is not null then
        set p_Result = 'No config for ' || v_missing;
    else
        update public.SpotAdminConfig set ValueDate = to_date(p_ValueDate, 'DD-MON-YYYY'), EnteredBy = p_User
            where CcyPair in (unnest(p_ccyPair));
    end if;
end
/
create procedure pkg_spotadmin.SetOwner(out p_Result varchar(4000), in p_User varchar(50),
    in p_ccyPair varchar(20) array, in p_Owner varchar(50), in p_PublishYN varchar(1))
modifies sql data begin atomic
    declare v_missing varchar(20);
    set p_Result = null;
    set v_missing = (select min(t.p) from unnest(p_ccyPair) as t(p)
        where not exists (select 1 from public.SpotAdminConfig c where c.CcyPair = t.p));
    if v_missing is not null then
        set p_Result = 'No config for ' || v_missing;
    else
        update public.SpotAdminConfig set Owner = p_Owner, EnteredBy = p_User where CcyPair in (unnest(p_ccyPair));
    end if;
end
/
create procedure pkg_spotadmin.SetManualTradeableYN(out p_Result varchar(4000), in p_User varchar(50),
    in p_ccyPair varchar(20) array, in p_ManualTradeableYN varchar(1), in p_PublishYN varchar(1))
modifies sql data begin atomic
    declare v_missing varchar(20);
    set p_Result = null;
    set v_missing = (select min(t.p) from unnest(p_ccyPair) as t(p)
        where not exists (select 1 from public.SpotAdminConfig c where c.CcyPair = t.p));
    if v_missing is not null then
        set p_Result = 'No config for ' || v_missing;
    else
        update public.SpotAdminConfig set ManualTradeableYN = p_ManualTradeableYN, EnteredBy = p_User
            where CcyPair in (unnest(p_ccyPair));
    end if;
end
/
create procedure pkg_spotadmin.SetManualShade(in p_User varchar(50), in p_ccyPair varchar(20),
    in p_ManualShade double, in p_temporaryYN varchar(1), out p_Result varchar(4000))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfig where CcyPair = p_ccyPair and TemporaryYN = p_temporaryYN) then
        set p_Result = 'No config for ' || p_ccyPair;
    else
        update public.SpotAdminConfig set ManualShade = p_ManualShade, EnteredBy = p_User
            where CcyPair = p_ccyPair and TemporaryYN = p_temporaryYN;
    end if;
end
/
create procedure pkg_spotadmin.refreshTempCcyConfig(out p_Result varchar(4000), in p_ccyPair varchar(20))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfig where CcyPair = p_ccyPair and TemporaryYN = 'N') then
        set p_Result = 'No permanent config for ' || p_ccyPair;
    else
        delete from public.SpotAdminConfig where CcyPair = p_ccyPair and TemporaryYN = 'Y';
        insert into public.SpotAdminConfig select CcyPair, 'Y', EnteredBy, ValueDate, PriceSource, Owner,
            ManualTradeableYN, ManualShade, DisplayDecimals, TickSize, RoundingTicks, MinForwardPoints,
            MaxForwardPoints from public.SpotAdminConfig where CcyPair = p_ccyPair and TemporaryYN = 'N';
        call pkg_spotadmin.CopyLadders(p_ccyPair, null, null, 'N', 'Y');
    end if;
end
/
-- The defaults of a pair: the SpotAdminConfigDefault row of its price source, else the one without
-- a price source. They set the pair's manual tradeable flag and its ladders' end days and time.
create procedure pkg_spotadmin.ReloadDefaultsConfigurations(out p_Result varchar(4000),
    in p_ccyPairs varchar(20) array)
modifies sql data begin atomic
    declare v_missing varchar(20);
    set p_Result = null;
    set v_missing = (select min(t.p) from unnest(p_ccyPairs) as t(p)
        where not exists (select 1 from public.SpotAdminConfigDefault d where d.CcyPair = t.p));
    if v_missing is not null then
        set p_Result = 'No defaults for ' || v_missing;
    else
        for select CcyPair as c_pair, TemporaryYN as c_temp, PriceSource as c_source
            from public.SpotAdminConfig where CcyPair in (unnest(p_ccyPairs)) do
            for select ManualTradeableYN as d_manual, EndDays as d_days, EndTime as d_time, EndTimeZone as d_zone
                from public.SpotAdminConfigDefault where CcyPair = c_pair and (PriceSource = c_source or PriceSource is null)
                order by PriceSource nulls last fetch first 1 rows only do
                update public.SpotAdminConfig set ManualTradeableYN = coalesce(d_manual, ManualTradeableYN)
                    where CcyPair = c_pair and TemporaryYN = c_temp;
                update public.SpotAdminConfigLadder set EndDays = d_days, EndTime = d_time, EndTimeZone = d_zone
                    where CcyPair = c_pair and TemporaryYN = c_temp;
            end for;
        end for;
    end if;
end
/
-- Saves a sub-ladder with its rungs and alerts; the group's spread adjustment and manual tradeable
-- flag go to all its sub-ladders. A permanent save also overwrites the temporary copy.
create procedure pkg_spotadmin.SaveLadder(out p_Result varchar(4000), in p_User varchar(50),
    in p_ccyPair varchar(20), in p_LadderName varchar(50), in p_LadderSubName varchar(50),
    in p_ActiveYN varchar(1), in p_AlwaysTradeableYN varchar(1), in p_SpreadAdjustment double,
    in p_ManualTradeableYN varchar(1), in p_EndDays varchar(50), in p_EndTime time, in p_EndTimeZone varchar(50),
    in p_EnabledYN varchar(1) array, in p_MaxTradingLimit double array, in p_MinSpread double array,
    in p_MaxSpread double array, in p_Book varchar(50) array, in p_CoreRungYN varchar(1) array,
    in p_AlertName varchar(100) array, in p_AlertParam varchar(50) array, in p_temporaryYN varchar(1),
    in p_phi double, in p_commit boolean)
modifies sql data begin atomic
    declare v_copy varchar(1);
    set p_Result = null;
    set v_copy = case when p_temporaryYN = 'N' then 'Y' end;
    delete from public.SpotAdminConfigLadder where CcyPair = p_ccyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and TemporaryYN in (p_temporaryYN, v_copy);
    insert into public.SpotAdminConfigLadder select p_ccyPair, p_LadderName, p_LadderSubName, f.v,
        p_ActiveYN, p_AlwaysTradeableYN, p_ManualTradeableYN, p_SpreadAdjustment, p_EndDays,
        cast(p_EndTime as timestamp), p_EndTimeZone, p_phi
        from unnest(array[p_temporaryYN, v_copy]) as f(v) where f.v is not null;
    update public.SpotAdminConfigLadder set SpreadAdjustment = p_SpreadAdjustment,
        ManualTradeableYN = p_ManualTradeableYN
        where CcyPair = p_ccyPair and LadderName = p_LadderName and TemporaryYN in (p_temporaryYN, v_copy);
    delete from public.SpotAdminConfigLadderRung where CcyPair = p_ccyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and TemporaryYN in (p_temporaryYN, v_copy);
    insert into public.SpotAdminConfigLadderRung select p_ccyPair, p_LadderName, p_LadderSubName, f.v,
        p_EnabledYN[r.n], r.v, p_MinSpread[r.n], p_MaxSpread[r.n], p_Book[r.n], p_CoreRungYN[r.n]
        from unnest(array[p_temporaryYN, v_copy]) as f(v), unnest(p_MaxTradingLimit) with ordinality as r(v, n)
        where f.v is not null;
    delete from public.SpotAdminConfigAlert where CcyPair = p_ccyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and TemporaryYN in (p_temporaryYN, v_copy);
    insert into public.SpotAdminConfigAlert select p_ccyPair, p_LadderName, p_LadderSubName, a.v, f.v, 'Y',
        p_AlertParam[a.n]
        from unnest(array[p_temporaryYN, v_copy]) as f(v), unnest(p_AlertName) with ordinality as a(v, n)
        where f.v is not null;
end
/
-- A null sub-ladder name deletes the whole ladder, a null ladder name all the pair's ladders.
create procedure pkg_spotadmin.DeleteLadder(out p_Result varchar(4000), in p_CcyPair varchar(20),
    in p_LadderName varchar(50), in p_LadderSubName varchar(50), in p_DeleteAlerts boolean,
    in p_Commit boolean, in p_temporaryYN varchar(1))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and TemporaryYN = p_temporaryYN
        and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName)) then
        set p_Result = 'No ladder ' || coalesce(p_LadderName, '') || '-' || coalesce(p_LadderSubName, '') || ' for ' || p_CcyPair;
    else
        delete from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and TemporaryYN = p_temporaryYN
            and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
        delete from public.SpotAdminConfigLadderRung where CcyPair = p_CcyPair and TemporaryYN = p_temporaryYN
            and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
        if p_DeleteAlerts then
            delete from public.SpotAdminConfigAlert where CcyPair = p_CcyPair and TemporaryYN = p_temporaryYN
                and LadderName = coalesce(p_LadderName, LadderName) and LadderSubName = coalesce(p_LadderSubName, LadderSubName);
        end if;
    end if;
end
/
-- Finishes the ladder saves of a pair; when permanent, the permanent ladders become a copy of the
-- temporary ones.
create procedure pkg_spotadmin.CommitLadderSave(out p_Result varchar(4000), in p_ccyPair varchar(20),
    in p_Permanent boolean)
modifies sql data begin atomic
    set p_Result = null;
    if p_Permanent then
        call pkg_spotadmin.CopyLadders(p_ccyPair, null, null, 'Y', 'N');
    end if;
end
/
create procedure pkg_spotadmin.SetActive(out p_Result varchar(4000), in p_CcyPair varchar(20),
    in p_LadderName varchar(50), in p_LadderSubName varchar(50))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and TemporaryYN = 'Y') then
        set p_Result = 'No ladder ' || p_LadderName || '-' || p_LadderSubName || ' for ' || p_CcyPair;
    else
        update public.SpotAdminConfigLadder set ActiveYN = case when LadderSubName = p_LadderSubName then 'Y' else 'N' end
            where CcyPair = p_CcyPair and LadderName = p_LadderName and TemporaryYN = 'Y';
    end if;
end
/
create procedure pkg_spotadmin.ResetTemporary(out p_Result varchar(4000), in p_CcyPair varchar(20),
    in p_LadderName varchar(50), in p_LadderSubName varchar(50))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and TemporaryYN = 'N') then
        set p_Result = 'No permanent ladder ' || p_LadderName || '-' || p_LadderSubName || ' for ' || p_CcyPair;
    else
        call pkg_spotadmin.CopyLadders(p_CcyPair, p_LadderName, p_LadderSubName, 'N', 'Y');
    end if;
end
/
create procedure pkg_spotadmin.SetCcyPairLaddersTradeable(out p_Result varchar(4000), in p_User varchar(50),
    in p_ccyPair varchar(20), in p_ladderNames varchar(50) array, in p_ManualTradeableYN varchar(1))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigLadder where CcyPair = p_ccyPair
        and LadderName in (unnest(p_ladderNames)) and TemporaryYN = 'Y') then
        set p_Result = 'No such ladders for ' || p_ccyPair;
    else
        update public.SpotAdminConfigLadder set ManualTradeableYN = p_ManualTradeableYN
            where CcyPair = p_ccyPair and LadderName in (unnest(p_ladderNames)) and TemporaryYN = 'Y';
    end if;
end
/
create procedure pkg_spotadmin.SetCcyPairLaddersSpreadAdjust(out p_Result varchar(4000), in p_User varchar(50),
    in p_ccyPair varchar(20), in p_ladderNames varchar(50) array, in p_spreadAdjust double)
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigLadder where CcyPair = p_ccyPair
        and LadderName in (unnest(p_ladderNames)) and TemporaryYN = 'Y') then
        set p_Result = 'No such ladders for ' || p_ccyPair;
    else
        update public.SpotAdminConfigLadder set SpreadAdjustment = p_spreadAdjust
            where CcyPair = p_ccyPair and LadderName in (unnest(p_ladderNames)) and TemporaryYN = 'Y';
    end if;
end
/
-- Saves an alert of an existing sub-ladder.
create procedure pkg_spotadmin.SaveAlert(in p_User varchar(50), in p_CcyPair varchar(20),
    in p_LadderName varchar(50), in p_LadderSubName varchar(50), in p_AlertName varchar(100),
    in p_AlertParam varchar(50), in p_EnabledYN varchar(1), in p_temporaryYN varchar(1), out p_Result varchar(4000))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigLadder where CcyPair = p_CcyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and TemporaryYN = p_temporaryYN) then
        set p_Result = 'No ladder ' || p_LadderName || '-' || p_LadderSubName || ' for ' || p_CcyPair;
    else
        delete from public.SpotAdminConfigAlert where CcyPair = p_CcyPair and LadderName = p_LadderName
            and LadderSubName = p_LadderSubName and AlertName = p_AlertName and TemporaryYN = p_temporaryYN;
        insert into public.SpotAdminConfigAlert values (p_CcyPair, p_LadderName, p_LadderSubName, p_AlertName,
            p_temporaryYN, p_EnabledYN, p_AlertParam);
    end if;
end
/
-- The form without parameter and flag deletes the alert.
create procedure pkg_spotadmin.SaveAlert(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_LadderName varchar(50), in p_LadderSubName varchar(50),
    in p_AlertName varchar(100), in p_temporaryYN varchar(1), in p_Commit boolean)
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigAlert where CcyPair = p_CcyPair and LadderName = p_LadderName
        and LadderSubName = p_LadderSubName and AlertName = p_AlertName and TemporaryYN = p_temporaryYN) then
        set p_Result = 'No alert ' || p_AlertName || ' on ' || p_LadderName || '-' || p_LadderSubName || ' for ' || p_CcyPair;
    else
        delete from public.SpotAdminConfigAlert where CcyPair = p_CcyPair and LadderName = p_LadderName
            and LadderSubName = p_LadderSubName and AlertName = p_AlertName and TemporaryYN = p_temporaryYN;
    end if;
end
/
create procedure pkg_spotadmin.SaveCross(out p_Result varchar(4000), in p_User varchar(50), in p_CcyPair varchar(20),
    in p_PriceSource1 varchar(50), in p_CcyPair1 varchar(20), in p_PriceSource2 varchar(50), in p_CcyPair2 varchar(20),
    in p_Operation varchar(10), in p_Percentage double, in p_Adjustment double)
modifies sql data begin atomic
    set p_Result = null;
    delete from public.SpotAdminConfigCross where CcyPair = p_CcyPair;
    insert into public.SpotAdminConfigCross values (p_CcyPair, p_PriceSource1, p_CcyPair1, p_PriceSource2,
        p_CcyPair2, p_Operation, p_Percentage, p_Adjustment);
end
/
create procedure pkg_spotadmin.SetCrossAdjustment(in p_User varchar(50), in p_ccyPair varchar(20),
    in p_Adjustment double, out p_Result varchar(4000))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigCross where CcyPair = p_ccyPair) then
        set p_Result = 'No cross for ' || p_ccyPair;
    else
        update public.SpotAdminConfigCross set CrossAdjustment = p_Adjustment where CcyPair = p_ccyPair;
    end if;
end
/
create procedure pkg_spotadmin.SetCrossSources(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_PriceSource1 varchar(50), in p_PriceSource2 varchar(50))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigCross where CcyPair = p_CcyPair) then
        set p_Result = 'No cross for ' || p_CcyPair;
    else
        update public.SpotAdminConfigCross set PriceSource1 = p_PriceSource1, PriceSource2 = p_PriceSource2
            where CcyPair = p_CcyPair;
    end if;
end
/
-- Replaces a blend: one row per price source.
create procedure pkg_spotadmin.SaveBlend(out p_Result varchar(4000), in p_User varchar(50), in p_CcyPair varchar(20),
    in p_BlendName varchar(50), in p_PriceSource varchar(50) array, in p_InvertSpread double, in p_MinimumSpread double)
modifies sql data begin atomic
    set p_Result = null;
    if cardinality(p_PriceSource) = 0 then
        set p_Result = 'Blend ' || p_BlendName || ' of ' || p_CcyPair || ' has no price source';
    else
        delete from public.SpotAdminConfigBlend where CcyPair = p_CcyPair and BlendName = p_BlendName;
        insert into public.SpotAdminConfigBlend select p_CcyPair, p_BlendName, s.v, p_InvertSpread, p_MinimumSpread
            from unnest(p_PriceSource) as s(v);
    end if;
end
/
create procedure pkg_spotadmin.SetBlendComponentSource(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_BlendName varchar(50), in p_PriceSourceFrom varchar(50), in p_PriceSourceTo varchar(50))
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.SpotAdminConfigBlend where CcyPair = p_CcyPair and BlendName = p_BlendName
        and PriceSource = p_PriceSourceFrom) then
        set p_Result = 'No source ' || p_PriceSourceFrom || ' in blend ' || p_BlendName || ' of ' || p_CcyPair;
    else
        update public.SpotAdminConfigBlend set PriceSource = p_PriceSourceTo
            where CcyPair = p_CcyPair and BlendName = p_BlendName and PriceSource = p_PriceSourceFrom;
    end if;
end
/
create procedure pkg_spotadmin.SaveFutureSource(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_ValueDate varchar(20), in p_PriceSource varchar(50), in p_Tenor varchar(20),
    in p_ExchangeAdjustment double, in p_ActiveYN varchar(1), in p_AdjustmentEnteredDate timestamp,
    in p_AdjustmentEnteredValue double, in p_AdjustmentRecalculatedDate timestamp)
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.FutureSource where CcyPair = p_CcyPair and PriceSource = p_PriceSource
        and Tenor = p_Tenor) then
        insert into public.FutureSource values (p_CcyPair, p_PriceSource, p_Tenor, p_User, p_ActiveYN, 'N',
            p_AdjustmentEnteredDate, p_AdjustmentEnteredValue, p_AdjustmentRecalculatedDate, p_ExchangeAdjustment,
            to_date(p_ValueDate, 'DD-MON-YYYY'), 0);
    else
        update public.FutureSource set EnteredBy = p_User, ActiveYN = p_ActiveYN,
            AdjustmentEnteredDate = p_AdjustmentEnteredDate, AdjustmentEnteredValue = p_AdjustmentEnteredValue,
            AdjustmentRecalculatedDate = p_AdjustmentRecalculatedDate, ExchangeAdjustment = p_ExchangeAdjustment,
            ValueDate = to_date(p_ValueDate, 'DD-MON-YYYY')
            where CcyPair = p_CcyPair and PriceSource = p_PriceSource and Tenor = p_Tenor;
    end if;
end
/
create procedure pkg_spotadmin.InsertFutureSource(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_ValueDate varchar(20), in p_PriceSource varchar(50), in p_Tenor varchar(20))
modifies sql data begin atomic
    set p_Result = null;
    if exists (select 1 from public.FutureSource where CcyPair = p_CcyPair and PriceSource = p_PriceSource
        and Tenor = p_Tenor) then
        set p_Result = 'Future source ' || p_PriceSource || ' ' || p_Tenor || ' of ' || p_CcyPair || ' exists';
    else
        insert into public.FutureSource values (p_CcyPair, p_PriceSource, p_Tenor, p_User, 'N', 'N', null, 0, null,
            0, to_date(p_ValueDate, 'DD-MON-YYYY'), 0);
    end if;
end
/
create procedure pkg_spotadmin.EnterAdjustment(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_PriceSource varchar(50), in p_Tenor varchar(20), in p_ActiveYN varchar(1),
    in p_InitializedYN varchar(1), in p_EnteredAdjustment double, in p_FixedAdjustment double)
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.FutureSource where CcyPair = p_CcyPair and PriceSource = p_PriceSource
        and Tenor = p_Tenor) then
        set p_Result = 'No future source ' || p_PriceSource || ' ' || p_Tenor || ' of ' || p_CcyPair;
    else
        update public.FutureSource set EnteredBy = p_User, ActiveYN = p_ActiveYN, InitializedYN = p_InitializedYN,
            AdjustmentEnteredValue = p_EnteredAdjustment, AdjustmentEnteredDate = localtimestamp,
            FixedAdjustment = p_FixedAdjustment
            where CcyPair = p_CcyPair and PriceSource = p_PriceSource and Tenor = p_Tenor;
    end if;
end
/
create procedure pkg_spotadmin.UpdateAdjustment(out p_Result varchar(4000), in p_User varchar(50),
    in p_CcyPair varchar(20), in p_PriceSource varchar(50), in p_Tenor varchar(20), in p_ActiveYN varchar(1),
    in p_ExchangeAdjustment double)
modifies sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.FutureSource where CcyPair = p_CcyPair and PriceSource = p_PriceSource
        and Tenor = p_Tenor) then
        set p_Result = 'No future source ' || p_PriceSource || ' ' || p_Tenor || ' of ' || p_CcyPair;
    else
        update public.FutureSource set EnteredBy = p_User, ActiveYN = p_ActiveYN,
            ExchangeAdjustment = p_ExchangeAdjustment, AdjustmentRecalculatedDate = localtimestamp
            where CcyPair = p_CcyPair and PriceSource = p_PriceSource and Tenor = p_Tenor;
    end if;
end
/
create procedure pkg_spotadmin.RepublishFutureSource(out p_Result varchar(4000), in p_CcyPair varchar(20),
    in p_PriceSource varchar(50), in p_Tenor varchar(20))
reads sql data begin atomic
    set p_Result = null;
    if not exists (select 1 from public.FutureSource where CcyPair = p_CcyPair and PriceSource = p_PriceSource
        and Tenor = p_Tenor) then
        set p_Result = 'No future source ' || p_PriceSource || ' ' || p_Tenor || ' of ' || p_CcyPair;
    end if;
end
/
create procedure pkg_spotadmin.InsertReutersFeedConfig(out p_Result varchar(4000), in p_CcyPair varchar(20),
    in p_PriceSource varchar(50), in p_ReutersSource varchar(50), in p_Ric varchar(50))
modifies sql data begin atomic
    set p_Result = null;
    if exists (select 1 from public.ReutersFeedConfig where CcyPair = p_CcyPair and PriceSource = p_PriceSource) then
        set p_Result = 'Reuters feed config of ' || p_CcyPair || ' ' || p_PriceSource || ' exists';
    else
        insert into public.ReutersFeedConfig values (p_CcyPair, p_PriceSource, p_ReutersSource, p_Ric);
    end if;
end
/

-- [forwards]

create table bookSettings (
    Ccy varchar(10) not null, Name varchar(50) not null, CcyPair varchar(20) not null, Book varchar(50),
    primary key (Ccy, Name, CcyPair)
)
/
create table fwdbrokerrics (
    ccyPair varchar(20) not null, brokername varchar(50) not null, tenorname varchar(50) not null,
    ric varchar(50)
)
/
create table FwdCurveConfig (
    Ccy varchar(10) not null primary key, Source varchar(50), Basis int, MoveTolerance double
)
/
-- One current ('Y') row per ccy; a change keeps the old row as 'N'.
create table FwdCurveConfigMults (
    Ccy varchar(10) not null, CurrentYN char(1) not null, SpreadMultiplier double, LimitDivisor double
)
/
create table FwdCurveConfigPoint (
    ccy varchar(10) not null, tenorDate date not null, tenorName varchar(50), tenorDayCount int,
    enabledYN varchar(1) not null, spread double, tradeLimit double
)
/
create table FwdCurveConfigReferenceRate (
    ccy varchar(10) not null, tenorName varchar(50), tenorDate date not null, Rate double
)
/
create table FwdPointConfig (
    CcyPair varchar(20) not null primary key, MoveTolerance double, FwdTickSize double, FwdDecimals int,
    Book varchar(50), FwdSpreadMult double, FwdLimitDiv double, FwdIsTradeableYN varchar(1), PublishYN varchar(1)
)
/
create table FwdPointConfigReferenceRate (
    ccyPair varchar(20) not null, tenorDate date not null, midRate double
)
/
create table FwdPointOverride (
    ccyPair varchar(20) not null, tenorName varchar(50), tenorDate date not null, limit double,
    spread double, tradeableYN varchar(1)
)
/
create table FwdCurveSave (
    id bigint not null, ccy varchar(10) not null, username varchar(50), saveDate timestamp not null,
    comments varchar(4000), tenorDate date not null, TenorName varchar(50), tenorDayCount int,
    override double, adjustment double
)
/
create sequence FwdCurveSaveSeq start with 1
/
create schema PKG_FORWARDS
/
create procedure pkg_Forwards.SetCurveSource(in p_ccy varchar(50), in p_Source varchar(50),
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdCurveConfig set Source = p_Source where Ccy = p_ccy;
    if not exists (select 1 from public.FwdCurveConfig where Ccy = p_ccy) then
        set p_Result = 'No forward curve config for ' || p_ccy;
    end if;
end
/
create procedure pkg_Forwards.SetCurveBasis(in p_ccy varchar(50), in p_Basis varchar(50),
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdCurveConfig set Basis = cast(p_Basis as int) where Ccy = p_ccy;
    if not exists (select 1 from public.FwdCurveConfig where Ccy = p_ccy) then
        set p_Result = 'No forward curve config for ' || p_ccy;
    end if;
end
/
create procedure pkg_Forwards.SetCurveMoveTolerance(in p_ccy varchar(50), in p_MoveTolerance double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdCurveConfig set MoveTolerance = p_MoveTolerance where Ccy = p_ccy;
    if not exists (select 1 from public.FwdCurveConfig where Ccy = p_ccy) then
        set p_Result = 'No forward curve config for ' || p_ccy;
    end if;
end
/
-- The two multipliers make a new current row, carrying the other value over.
create procedure pkg_Forwards.SetSpreadMultiplier(in p_ccy varchar(50), in p_SpreadMult double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    declare v_LimitDiv double;
    set p_Result = null;
    if not exists (select 1 from public.FwdCurveConfig where Ccy = p_ccy) then
        set p_Result = 'No forward curve config for ' || p_ccy;
    else
        set v_LimitDiv = (select max(LimitDivisor) from public.FwdCurveConfigMults where Ccy = p_ccy and CurrentYN = 'Y');
        update public.FwdCurveConfigMults set CurrentYN = 'N' where Ccy = p_ccy and CurrentYN = 'Y';
        insert into public.FwdCurveConfigMults (Ccy, CurrentYN, SpreadMultiplier, LimitDivisor)
            values (p_ccy, 'Y', p_SpreadMult, v_LimitDiv);
    end if;
end
/
create procedure pkg_Forwards.SetLimitDivisor(in p_ccy varchar(50), in p_LimitDiv double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    declare v_SpreadMult double;
    set p_Result = null;
    if not exists (select 1 from public.FwdCurveConfig where Ccy = p_ccy) then
        set p_Result = 'No forward curve config for ' || p_ccy;
    else
        set v_SpreadMult = (select max(SpreadMultiplier) from public.FwdCurveConfigMults where Ccy = p_ccy and CurrentYN = 'Y');
        update public.FwdCurveConfigMults set CurrentYN = 'N' where Ccy = p_ccy and CurrentYN = 'Y';
        insert into public.FwdCurveConfigMults (Ccy, CurrentYN, SpreadMultiplier, LimitDivisor)
            values (p_ccy, 'Y', v_SpreadMult, p_LimitDiv);
    end if;
end
/
create procedure pkg_Forwards.SaveCurveConfigPoints(out p_Result varchar(4000), in p_ccy varchar(50),
    in p_TenorDates varchar(50) array, in p_TenorNames varchar(50) array, in p_TenorDayCounts double array,
    in p_EnabledYNs varchar(1) array, in p_TradeLimits double array, in p_Spreads double array)
    modifies sql data begin atomic
    set p_Result = null;
    delete from public.FwdCurveConfigPoint where ccy = p_ccy;
    insert into public.FwdCurveConfigPoint (ccy, tenorDate, tenorName, tenorDayCount, enabledYN, tradeLimit, spread)
        select p_ccy, to_date(d, 'dd-mon-yyyy'), n, c, e, l, s
        from unnest(p_TenorDates, p_TenorNames, p_TenorDayCounts, p_EnabledYNs, p_TradeLimits, p_Spreads) as t(d, n, c, e, l, s);
end
/
create procedure pkg_Forwards.SaveCurveReferenceRate(out p_Result varchar(4000), in p_ccy varchar(50),
    in p_TenorNames varchar(50) array, in p_TenorDates varchar(50) array, in p_Rates double array)
    modifies sql data begin atomic
    set p_Result = null;
    delete from public.FwdCurveConfigReferenceRate where ccy = p_ccy;
    insert into public.FwdCurveConfigReferenceRate (ccy, tenorName, tenorDate, Rate)
        select p_ccy, n, to_date(d, 'dd-mon-yyyy'), r from unnest(p_TenorNames, p_TenorDates, p_Rates) as t(n, d, r);
end
/
create procedure pkg_Forwards.SaveForwardReferenceRate(out p_Result varchar(4000), in p_ccyPair varchar(50),
    in p_TenorDates varchar(50) array, in p_MidRates double array) modifies sql data begin atomic
    set p_Result = null;
    delete from public.FwdPointConfigReferenceRate where ccyPair = p_ccyPair;
    insert into public.FwdPointConfigReferenceRate (ccyPair, tenorDate, midRate)
        select p_ccyPair, to_date(d, 'dd-mon-yyyy'), m from unnest(p_TenorDates, p_MidRates) as t(d, m);
end
/
create procedure pkg_Forwards.SaveForwardOverrides(out p_Result varchar(4000), in p_CcyPair varchar(50),
    in p_TenorDates varchar(50) array, in p_TenorNames varchar(50) array, in p_Limits double array,
    in p_Spreads double array, in p_Tradeable varchar(1) array) modifies sql data begin atomic
    set p_Result = null;
    delete from public.FwdPointOverride where ccyPair = p_CcyPair;
    insert into public.FwdPointOverride (ccyPair, tenorName, tenorDate, limit, spread, tradeableYN)
        select p_CcyPair, n, to_date(d, 'dd-mon-yyyy'), l, s, y
        from unnest(p_TenorDates, p_TenorNames, p_Limits, p_Spreads, p_Tradeable) as t(d, n, l, s, y);
end
/
create procedure pkg_Forwards.SetForwardMoveTolerance(in p_ccyPair varchar(50), in p_MoveTolerance double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set MoveTolerance = p_MoveTolerance where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardTickSize(in p_ccyPair varchar(50), in p_TickSize double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set FwdTickSize = p_TickSize where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardDecimals(in p_ccyPair varchar(50), in p_Decimals int,
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set FwdDecimals = p_Decimals where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardBook(in p_ccyPair varchar(50), in p_Book varchar(50),
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set Book = p_Book where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardSpreadMult(in p_ccyPair varchar(50), in p_SpreadMult double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set FwdSpreadMult = p_SpreadMult where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardLimitDiv(in p_ccyPair varchar(50), in p_LimitDiv double,
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set FwdLimitDiv = p_LimitDiv where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardTradeable(in p_ccyPair varchar(50), in p_tradeableYN varchar(1),
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set FwdIsTradeableYN = p_tradeableYN where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
create procedure pkg_Forwards.SetForwardPublished(in p_ccyPair varchar(50), in p_publishedYN varchar(1),
    out p_Result varchar(4000)) modifies sql data begin atomic
    set p_Result = null;
    update public.FwdPointConfig set PublishYN = p_publishedYN where CcyPair = p_ccyPair;
    if not exists (select 1 from public.FwdPointConfig where CcyPair = p_ccyPair) then
        set p_Result = 'No forward point config for ' || p_ccyPair;
    end if;
end
/
-- One row per point, all under one new id.
create procedure pkg_forwards.saveUserCurve(out p_result varchar(4000), in p_ccy varchar(50),
    in p_username varchar(50), in p_saveDate timestamp, in p_comments varchar(4000),
    in p_tenorDates varchar(50) array, in p_tenorNames varchar(50) array, in p_tenorDayCounts double array,
    in p_overrides double array, in p_adjustments double array) modifies sql data begin atomic
    declare v_id bigint;
    set p_result = null;
    set v_id = next value for public.FwdCurveSaveSeq;
    insert into public.FwdCurveSave (id, ccy, username, saveDate, comments, tenorDate, TenorName, tenorDayCount, override, adjustment)
        select v_id, p_ccy, p_username, p_saveDate, p_comments, to_date(d, 'dd-mon-yyyy'), n, c, o, a
        from unnest(p_tenorDates, p_tenorNames, p_tenorDayCounts, p_overrides, p_adjustments) as t(d, n, c, o, a);
end
/
create procedure pkg_forwards.deleteUserCurve(out p_result varchar(4000), in p_ID bigint)
    modifies sql data begin atomic
    set p_result = null;
    if not exists (select 1 from public.FwdCurveSave where id = p_ID) then
        set p_result = 'No saved curve ' || p_ID;
    else
        delete from public.FwdCurveSave where id = p_ID;
    end if;
end
/

-- [interest]

create table INTERESTCCYPAIRCOMMONCONFIG (
    CCYPAIR varchar(6) not null, TEMPORARYYN varchar(1) not null, BASISCCY varchar(3),
    ROUNDINGAMOUNT double, CHANGEID bigint not null, COMMONTRADEABLEYN varchar(1) not null,
    OWNER varchar(50), OWNERONLINEYN varchar(1) not null,
    primary key (CCYPAIR, TEMPORARYYN)
)
/
create table INTERESTCCYPAIRCATEGORYCONFIG (
    CCYPAIR varchar(6) not null, CATEGORY varchar(50) not null, TEMPORARYYN varchar(1) not null,
    TRADEABLEYN varchar(1) not null,
    primary key (CCYPAIR, CATEGORY, TEMPORARYYN)
)
/
create table INTERESTCCYPAIRTIMESLOTCONFIG (
    CCYPAIR varchar(6) not null, CATEGORY varchar(50) not null, TIMESLOTNAME varchar(50) not null,
    TEMPORARYYN varchar(1) not null, ENDDAYS varchar(50), ENDTIME varchar(50), ENDTIMEZONE varchar(50),
    STEPPIPS double, MINSPREAD double, MAXRUNGCOUNT int not null, PHI double, EPSILON double,
    MINAMOUNT double, MAXAMOUNT double, PROTECTIONAMOUNT double, PROTECTIONBANDWIDTH double,
    PROTECTIONPIPS double, BOOKNAME varchar(50), ACTIVEYN varchar(1) not null,
    primary key (CCYPAIR, CATEGORY, TIMESLOTNAME, TEMPORARYYN)
)
/
create table INTERESTRUNGAMOUNTOVERRIDE (
    CCYPAIR varchar(6) not null, CATEGORY varchar(50) not null, TIMESLOTNAME varchar(50) not null,
    TEMPORARYYN varchar(1) not null, RUNG int not null, BIDASK varchar(1) not null, OVERRIDE double not null,
    primary key (CCYPAIR, CATEGORY, TIMESLOTNAME, TEMPORARYYN, RUNG, BIDASK)
)
/
create table INTERESTCCYCOMMONCONFIG (
    CCY varchar(3) not null, TEMPORARYYN varchar(1) not null, CHANGEID bigint not null,
    primary key (CCY, TEMPORARYYN)
)
/
create table INTERESTCCYCATEGORYCONFIG (
    CCY varchar(3) not null, CATEGORY varchar(50) not null, TEMPORARYYN varchar(1) not null,
    TRADEABLEYN varchar(1) not null,
    primary key (CCY, CATEGORY, TEMPORARYYN)
)
/
create table INTERESTCCYTIMESLOTCONFIG (
    CCY varchar(3) not null, CATEGORY varchar(50) not null, TIMESLOTNAME varchar(50) not null,
    TEMPORARYYN varchar(1) not null, ENDDAYS varchar(50), ENDTIME varchar(50), ENDTIMEZONE varchar(50),
    LOWERBACKSTOP double, LOWERTHRESHOLD double, UPPERBACKSTOP double, UPPERTHRESHOLD double,
    ACTIVEYN varchar(1) not null,
    primary key (CCY, CATEGORY, TIMESLOTNAME, TEMPORARYYN)
)
/
-- One row per named lock; updating it holds the row lock until the transaction ends
create table INTERESTAPILOCK (
    LOCKNAME varchar(50) not null primary key, LOCKCOUNT bigint not null
)
/
insert into INTERESTAPILOCK values ('INTEREST_API_LOCK', 0)
/
create schema PKG_INTERESTAPI
/
-- Every change to a pair's rows bumps its CHANGEID; the common and category rows the reads join
-- are created when missing (not tradeable, owner offline)
create procedure PKG_INTERESTAPI.KEEP_CCYPAIR(in p_CcyPair varchar(6), in p_Category varchar(50),
    in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    merge into public.INTERESTCCYPAIRCOMMONCONFIG c using (values(1)) on c.CCYPAIR = p_CcyPair and c.TEMPORARYYN = p_TemporaryYN
        when matched then update set CHANGEID = CHANGEID + 1
        when not matched then insert (CCYPAIR, TEMPORARYYN, CHANGEID, COMMONTRADEABLEYN, OWNERONLINEYN)
            values (p_CcyPair, p_TemporaryYN, 1, 'N', 'N');
    if p_Category is not null then
        merge into public.INTERESTCCYPAIRCATEGORYCONFIG b using (values(1))
            on b.CCYPAIR = p_CcyPair and b.CATEGORY = p_Category and b.TEMPORARYYN = p_TemporaryYN
            when not matched then insert values (p_CcyPair, p_Category, p_TemporaryYN, 'N');
    end if;
end
/
create procedure PKG_INTERESTAPI.KEEP_CCY(in p_Ccy varchar(3), in p_Category varchar(50), in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    merge into public.INTERESTCCYCOMMONCONFIG c using (values(1)) on c.CCY = p_Ccy and c.TEMPORARYYN = p_TemporaryYN
        when matched then update set CHANGEID = CHANGEID + 1
        when not matched then insert values (p_Ccy, p_TemporaryYN, 1);
    merge into public.INTERESTCCYCATEGORYCONFIG b using (values(1))
        on b.CCY = p_Ccy and b.CATEGORY = p_Category and b.TEMPORARYYN = p_TemporaryYN
        when not matched then insert values (p_Ccy, p_Category, p_TemporaryYN, 'N');
end
/
create procedure PKG_INTERESTAPI.WRITE_CCYPAIR_CONFIG(in p_CcyPair varchar(6), in p_Category varchar(50),
    in p_TimeSlotName varchar(50), in p_EndDays varchar(50), in p_EndTime varchar(50), in p_EndTimeZone varchar(50),
    in p_StepPips double, in p_MinSpread double, in p_MaxRungCount int, in p_Phi double, in p_Epsilon double,
    in p_MinAmount double, in p_MaxAmount double, in p_ProtectionAmount double, in p_ProtectionBandwidth double,
    in p_ProtectionPips double, in p_BookName varchar(50), in p_BidOverride double array,
    in p_AskOverride double array, in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    merge into public.INTERESTCCYPAIRTIMESLOTCONFIG a using (values(1))
        on a.CCYPAIR = p_CcyPair and a.CATEGORY = p_Category and a.TIMESLOTNAME = p_TimeSlotName and a.TEMPORARYYN = p_TemporaryYN
        when matched then update set ENDDAYS = p_EndDays, ENDTIME = p_EndTime, ENDTIMEZONE = p_EndTimeZone,
            STEPPIPS = p_StepPips, MINSPREAD = p_MinSpread, MAXRUNGCOUNT = p_MaxRungCount, PHI = p_Phi,
            EPSILON = p_Epsilon, MINAMOUNT = p_MinAmount, MAXAMOUNT = p_MaxAmount, PROTECTIONAMOUNT = p_ProtectionAmount,
            PROTECTIONBANDWIDTH = p_ProtectionBandwidth, PROTECTIONPIPS = p_ProtectionPips, BOOKNAME = p_BookName
        when not matched then insert (CCYPAIR, CATEGORY, TIMESLOTNAME, TEMPORARYYN, ENDDAYS, ENDTIME, ENDTIMEZONE,
            STEPPIPS, MINSPREAD, MAXRUNGCOUNT, PHI, EPSILON, MINAMOUNT, MAXAMOUNT, PROTECTIONAMOUNT,
            PROTECTIONBANDWIDTH, PROTECTIONPIPS, BOOKNAME, ACTIVEYN)
            values (p_CcyPair, p_Category, p_TimeSlotName, p_TemporaryYN, p_EndDays, p_EndTime, p_EndTimeZone,
            p_StepPips, p_MinSpread, p_MaxRungCount, p_Phi, p_Epsilon, p_MinAmount, p_MaxAmount, p_ProtectionAmount,
            p_ProtectionBandwidth, p_ProtectionPips, p_BookName, 'N');
    call PKG_INTERESTAPI.KEEP_CCYPAIR(p_CcyPair, p_Category, p_TemporaryYN);
    delete from public.INTERESTRUNGAMOUNTOVERRIDE where CCYPAIR = p_CcyPair and CATEGORY = p_Category
        and TIMESLOTNAME = p_TimeSlotName and TEMPORARYYN = p_TemporaryYN;
    insert into public.INTERESTRUNGAMOUNTOVERRIDE select p_CcyPair, p_Category, p_TimeSlotName, p_TemporaryYN, o.n, 'B', o.v
        from unnest(p_BidOverride) with ordinality as o(v, n) where o.v is not null;
    insert into public.INTERESTRUNGAMOUNTOVERRIDE select p_CcyPair, p_Category, p_TimeSlotName, p_TemporaryYN, o.n, 'A', o.v
        from unnest(p_AskOverride) with ordinality as o(v, n) where o.v is not null;
end
/
create procedure PKG_INTERESTAPI.WRITE_CCY_LIMITS_CONFIG(in p_Ccy varchar(3), in p_Category varchar(50),
    in p_TimeSlotName varchar(50), in p_EndDays varchar(50), in p_EndTime varchar(50), in p_EndTimeZone varchar(50),
    in p_LowerBackstop double, in p_LowerThreshold double, in p_UpperBackstop double, in p_UpperThreshold double,
    in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    merge into public.INTERESTCCYTIMESLOTCONFIG a using (values(1))
        on a.CCY = p_Ccy and a.CATEGORY = p_Category and a.TIMESLOTNAME = p_TimeSlotName and a.TEMPORARYYN = p_TemporaryYN
        when matched then update set ENDDAYS = p_EndDays, ENDTIME = p_EndTime, ENDTIMEZONE = p_EndTimeZone,
            LOWERBACKSTOP = p_LowerBackstop, LOWERTHRESHOLD = p_LowerThreshold, UPPERBACKSTOP = p_UpperBackstop,
            UPPERTHRESHOLD = p_UpperThreshold
        when not matched then insert values (p_Ccy, p_Category, p_TimeSlotName, p_TemporaryYN, p_EndDays, p_EndTime,
            p_EndTimeZone, p_LowerBackstop, p_LowerThreshold, p_UpperBackstop, p_UpperThreshold, 'N');
    call PKG_INTERESTAPI.KEEP_CCY(p_Ccy, p_Category, p_TemporaryYN);
end
/
create procedure PKG_INTERESTAPI.WRITE_CCYPAIR_COMMON_CONFIG(in p_CcyPair varchar(6), in p_BasisCcy varchar(3),
    in p_RoundingAmount double, in p_Owner varchar(50), in p_CommonTradeableYN varchar(1),
    in p_OwnerOnlineYN varchar(1), in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    call PKG_INTERESTAPI.KEEP_CCYPAIR(p_CcyPair, null, p_TemporaryYN);
    update public.INTERESTCCYPAIRCOMMONCONFIG set BASISCCY = p_BasisCcy, ROUNDINGAMOUNT = p_RoundingAmount,
        OWNER = p_Owner, COMMONTRADEABLEYN = p_CommonTradeableYN, OWNERONLINEYN = p_OwnerOnlineYN
        where CCYPAIR = p_CcyPair and TEMPORARYYN = p_TemporaryYN;
end
/
-- Activating a slot makes it the only active one of its pair and category
create procedure PKG_INTERESTAPI.ACTIVATE_CCYPAIR_CONFIG(in p_CcyPair varchar(6), in p_Category varchar(50),
    in p_TimeSlotName varchar(50), in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    if not exists (select 1 from public.INTERESTCCYPAIRTIMESLOTCONFIG where CCYPAIR = p_CcyPair and CATEGORY = p_Category
            and TIMESLOTNAME = p_TimeSlotName and TEMPORARYYN = p_TemporaryYN) then
        signal sqlstate '45000' set message_text = 'No such currency pair time slot';
    end if;
    update public.INTERESTCCYPAIRTIMESLOTCONFIG set ACTIVEYN = case when TIMESLOTNAME = p_TimeSlotName then 'Y' else 'N' end
        where CCYPAIR = p_CcyPair and CATEGORY = p_Category and TEMPORARYYN = p_TemporaryYN;
    call PKG_INTERESTAPI.KEEP_CCYPAIR(p_CcyPair, p_Category, p_TemporaryYN);
end
/
create procedure PKG_INTERESTAPI.ACTIVATE_CCY_LIMITS_CONFIG(in p_Ccy varchar(3), in p_Category varchar(50),
    in p_TimeSlotName varchar(50), in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    if not exists (select 1 from public.INTERESTCCYTIMESLOTCONFIG where CCY = p_Ccy and CATEGORY = p_Category
            and TIMESLOTNAME = p_TimeSlotName and TEMPORARYYN = p_TemporaryYN) then
        signal sqlstate '45000' set message_text = 'No such currency time slot';
    end if;
    update public.INTERESTCCYTIMESLOTCONFIG set ACTIVEYN = case when TIMESLOTNAME = p_TimeSlotName then 'Y' else 'N' end
        where CCY = p_Ccy and CATEGORY = p_Category and TEMPORARYYN = p_TemporaryYN;
    call PKG_INTERESTAPI.KEEP_CCY(p_Ccy, p_Category, p_TemporaryYN);
end
/
create procedure PKG_INTERESTAPI.SET_CCYPAIR_TRADEABILITY(in p_CcyPair varchar(6), in p_Category varchar(50),
    in p_TradeableYN varchar(1), in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    call PKG_INTERESTAPI.KEEP_CCYPAIR(p_CcyPair, p_Category, p_TemporaryYN);
    update public.INTERESTCCYPAIRCATEGORYCONFIG set TRADEABLEYN = p_TradeableYN
        where CCYPAIR = p_CcyPair and CATEGORY = p_Category and TEMPORARYYN = p_TemporaryYN;
end
/
create procedure PKG_INTERESTAPI.SET_CCY_TRADEABILITY(in p_Ccy varchar(3), in p_Category varchar(50),
    in p_TradeableYN varchar(1), in p_TemporaryYN varchar(1))
modifies sql data begin atomic
    call PKG_INTERESTAPI.KEEP_CCY(p_Ccy, p_Category, p_TemporaryYN);
    update public.INTERESTCCYCATEGORYCONFIG set TRADEABLEYN = p_TradeableYN
        where CCY = p_Ccy and CATEGORY = p_Category and TEMPORARYYN = p_TemporaryYN;
end
/
-- The deletes of one slot leave the default rows ('N') alone
create procedure PKG_INTERESTAPI.DELETE_CCYPAIR_CONFIG(in p_CcyPair varchar(6), in p_Category varchar(50),
    in p_TimeSlotName varchar(50))
modifies sql data begin atomic
    delete from public.INTERESTRUNGAMOUNTOVERRIDE where CCYPAIR = p_CcyPair and CATEGORY = p_Category
        and TIMESLOTNAME = p_TimeSlotName and TEMPORARYYN = 'Y';
    delete from public.INTERESTCCYPAIRTIMESLOTCONFIG where CCYPAIR = p_CcyPair and CATEGORY = p_Category
        and TIMESLOTNAME = p_TimeSlotName and TEMPORARYYN = 'Y';
    update public.INTERESTCCYPAIRCOMMONCONFIG set CHANGEID = CHANGEID + 1 where CCYPAIR = p_CcyPair and TEMPORARYYN = 'Y';
end
/
create procedure PKG_INTERESTAPI.DELETE_CCY_CONFIG(in p_Ccy varchar(3), in p_Category varchar(50),
    in p_TimeSlotName varchar(50))
modifies sql data begin atomic
    delete from public.INTERESTCCYTIMESLOTCONFIG where CCY = p_Ccy and CATEGORY = p_Category
        and TIMESLOTNAME = p_TimeSlotName and TEMPORARYYN = 'Y';
    update public.INTERESTCCYCOMMONCONFIG set CHANGEID = CHANGEID + 1 where CCY = p_Ccy and TEMPORARYYN = 'Y';
end
/
create procedure PKG_INTERESTAPI.DELETE_DEFAULT_CCYPAIR(in p_CcyPair varchar(6))
modifies sql data begin atomic
    delete from public.INTERESTRUNGAMOUNTOVERRIDE where CCYPAIR = p_CcyPair and TEMPORARYYN = 'N';
    delete from public.INTERESTCCYPAIRTIMESLOTCONFIG where CCYPAIR = p_CcyPair and TEMPORARYYN = 'N';
    delete from public.INTERESTCCYPAIRCATEGORYCONFIG where CCYPAIR = p_CcyPair and TEMPORARYYN = 'N';
    delete from public.INTERESTCCYPAIRCOMMONCONFIG where CCYPAIR = p_CcyPair and TEMPORARYYN = 'N';
end
/
create procedure PKG_INTERESTAPI.DELETE_DEFAULT_CCY(in p_Ccy varchar(3))
modifies sql data begin atomic
    delete from public.INTERESTCCYTIMESLOTCONFIG where CCY = p_Ccy and TEMPORARYYN = 'N';
    delete from public.INTERESTCCYCATEGORYCONFIG where CCY = p_Ccy and TEMPORARYYN = 'N';
    delete from public.INTERESTCCYCOMMONCONFIG where CCY = p_Ccy and TEMPORARYYN = 'N';
end
/
create procedure PKG_INTERESTAPI.SET_ALL_OWNERS_OFFLINE()
modifies sql data begin atomic
    update public.INTERESTCCYPAIRCOMMONCONFIG set OWNERONLINEYN = 'N', CHANGEID = CHANGEID + 1 where OWNERONLINEYN <> 'N';
end
/
-- Holds the row of the named lock until the caller's transaction ends
create procedure PKG_INTERESTAPI.LOCK_INTEREST_API(in p_LockName varchar(50))
modifies sql data begin atomic
    merge into public.INTERESTAPILOCK l using (values(1)) on l.LOCKNAME = p_LockName
        when matched then update set LOCKCOUNT = LOCKCOUNT + 1
        when not matched then insert values (p_LockName, 1);
end
/
-- The bulk setters act on the live rows ('Y') and give back each pair's new CHANGEID in the order
-- given (0 for a pair that has no row)
create procedure PKG_INTERESTAPI.SET_CCYPAIRS_OWNER(in p_CcyPairs varchar(6) array, in p_Owner varchar(50),
    out p_ChangeIds bigint array)
modifies sql data begin atomic
    update public.INTERESTCCYPAIRCOMMONCONFIG set OWNER = p_Owner, CHANGEID = CHANGEID + 1
        where TEMPORARYYN = 'Y' and CCYPAIR in (unnest(p_CcyPairs));
    set p_ChangeIds = (select coalesce(array_agg(coalesce(c.CHANGEID, 0) order by p.n), array[])
        from unnest(p_CcyPairs) with ordinality as p(CCYPAIR, n)
        left join public.INTERESTCCYPAIRCOMMONCONFIG c on c.CCYPAIR = p.CCYPAIR and c.TEMPORARYYN = 'Y');
end
/
create procedure PKG_INTERESTAPI.SET_CCYPAIRS_TRADEABLE(in p_CcyPairs varchar(6) array, in p_TradeableYN varchar(1),
    out p_ChangeIds bigint array)
modifies sql data begin atomic
    update public.INTERESTCCYPAIRCOMMONCONFIG set COMMONTRADEABLEYN = p_TradeableYN, CHANGEID = CHANGEID + 1
        where TEMPORARYYN = 'Y' and CCYPAIR in (unnest(p_CcyPairs));
    set p_ChangeIds = (select coalesce(array_agg(coalesce(c.CHANGEID, 0) order by p.n), array[])
        from unnest(p_CcyPairs) with ordinality as p(CCYPAIR, n)
        left join public.INTERESTCCYPAIRCOMMONCONFIG c on c.CCYPAIR = p.CCYPAIR and c.TEMPORARYYN = 'Y');
end
/
-- One CHANGEID per category given: the pair's new one
create procedure PKG_INTERESTAPI.SET_CATEGORIES_TRADEABLE(in p_CcyPair varchar(6), in p_Categories varchar(50) array,
    in p_TradeableYN varchar(1), out p_ChangeIds bigint array)
modifies sql data begin atomic
    call PKG_INTERESTAPI.KEEP_CCYPAIR(p_CcyPair, null, 'Y');
    merge into public.INTERESTCCYPAIRCATEGORYCONFIG b using (select CATEGORY from unnest(p_Categories) as u(CATEGORY)) v
        on b.CCYPAIR = p_CcyPair and b.CATEGORY = v.CATEGORY and b.TEMPORARYYN = 'Y'
        when matched then update set TRADEABLEYN = p_TradeableYN
        when not matched then insert values (p_CcyPair, v.CATEGORY, 'Y', p_TradeableYN);
    set p_ChangeIds = (select coalesce(array_agg(c.CHANGEID), array[])
        from unnest(p_Categories) as u(CATEGORY), public.INTERESTCCYPAIRCOMMONCONFIG c
        where c.CCYPAIR = p_CcyPair and c.TEMPORARYYN = 'Y');
end
/


-- [schedules]

create table datareleaseschedule (
    SCHEDULEID int not null primary key, NAME varchar(100), EXECUTIONTIME timestamp,
    TIMEZONE varchar(50), ENABLEDYN varchar(1), TEMPLATENAME varchar(100), STATUS varchar(20)
)
/
create table datareleasesschedulecommand (
    SCHEDULEID int not null, TASKID int not null, TIMEOFFSETMILLIS bigint,
    COMMAND varchar(4000), ENABLEDYN varchar(1), primary key (SCHEDULEID, TASKID)
)
/
create table DATARELEASETEMPLATE (
    TEMPLATENAME varchar(100) not null, TASKID int not null, TIMEOFFSETMILLIS bigint,
    COMMAND varchar(4000), ENABLEDYN varchar(1), ENTEREDBY varchar(50), primary key (TEMPLATENAME, TASKID)
)
/
create table DatareleasesRule (
    SCHEDULEID int, ID int not null primary key, TITLE varchar(100), EXPECTEDDATE timestamp,
    CONDITION varchar(1000), COMMAND varchar(4000), ORDERTYPE int, ENABLED varchar(1), STATUS varchar(20)
)
/
create sequence datareleases_scheduleid start with 1
/
create sequence datareleases_templatetaskid start with 1
/
create sequence DatareleasesRule_seq start with 1
/
create schema PKG_DATARELEASES
/
-- Saves the schedule row; RESULT stays null.
create procedure PKG_DATARELEASES.SaveSchedule(in p_User varchar(50), out p_Result varchar(4000),
    in p_ScheduleID int, in p_Name varchar(100), in p_ExecutionTime timestamp, in p_TimeZone varchar(50),
    in p_TemplateName varchar(100), in p_EnabledYN varchar(1), in p_Status varchar(20))
    modifies sql data begin atomic
    set p_Result = null;
    delete from public.datareleaseschedule where SCHEDULEID = p_ScheduleID;
    insert into public.datareleaseschedule values (p_ScheduleID, p_Name, p_ExecutionTime, p_TimeZone,
        p_EnabledYN, p_TemplateName, p_Status);
end
/
-- Saves the schedule row and replaces its commands by the parallel arrays (element i is one command).
create procedure PKG_DATARELEASES.SaveScheduleCommands(in p_User varchar(50), out p_Result varchar(4000),
    in p_ScheduleID int, in p_Name varchar(100), in p_ExecutionTime timestamp, in p_TimeZone varchar(50),
    in p_TemplateName varchar(100), in p_EnabledYN varchar(1), in p_Status varchar(20),
    in p_TaskID int array, in p_TimeOffsetMillis bigint array, in p_Command varchar(4000) array,
    in p_CommandEnabledYN varchar(1) array)
    modifies sql data begin atomic
    set p_Result = null;
    delete from public.datareleaseschedule where SCHEDULEID = p_ScheduleID;
    insert into public.datareleaseschedule values (p_ScheduleID, p_Name, p_ExecutionTime, p_TimeZone,
        p_EnabledYN, p_TemplateName, p_Status);
    delete from public.datareleasesschedulecommand where SCHEDULEID = p_ScheduleID;
    insert into public.datareleasesschedulecommand
        select p_ScheduleID, t.TASKID, t.TIMEOFFSETMILLIS, t.COMMAND, t.ENABLEDYN
        from unnest(p_TaskID, p_TimeOffsetMillis, p_Command, p_CommandEnabledYN)
            as t(TASKID, TIMEOFFSETMILLIS, COMMAND, ENABLEDYN);
end
/
-- Deletes the schedule and its commands; RESULT is the number of schedules deleted (0 or 1).
create procedure PKG_DATARELEASES.DeleteSchedule(out p_Result int, in p_ScheduleID int)
    modifies sql data begin atomic
    set p_Result = (select count(*) from public.datareleaseschedule where SCHEDULEID = p_ScheduleID);
    delete from public.datareleasesschedulecommand where SCHEDULEID = p_ScheduleID;
    delete from public.datareleaseschedule where SCHEDULEID = p_ScheduleID;
end
/
create procedure PKG_DATARELEASES.UpdateScheduleStatus(in p_User varchar(50), in p_ScheduleID int,
    in p_Status varchar(20))
    modifies sql data begin atomic
    update public.datareleaseschedule set STATUS = p_Status where SCHEDULEID = p_ScheduleID;
end
/
-- Replaces the template's tasks by the parallel arrays.
create procedure PKG_DATARELEASES.SaveTemplate(in p_User varchar(50), in p_TemplateName varchar(100),
    in p_TaskID int array, in p_TimeOffsetMillis bigint array, in p_Command varchar(4000) array,
    in p_EnabledYN varchar(1) array)
    modifies sql data begin atomic
    delete from public.DATARELEASETEMPLATE where TEMPLATENAME = p_TemplateName;
    insert into public.DATARELEASETEMPLATE
        select p_TemplateName, t.TASKID, t.TIMEOFFSETMILLIS, t.COMMAND, t.ENABLEDYN, p_User
        from unnest(p_TaskID, p_TimeOffsetMillis, p_Command, p_EnabledYN)
            as t(TASKID, TIMEOFFSETMILLIS, COMMAND, ENABLEDYN);
end
/
create procedure PKG_DATARELEASES.DeleteTemplate(in p_TemplateName varchar(100))
    modifies sql data begin atomic
    delete from public.DATARELEASETEMPLATE where TEMPLATENAME = p_TemplateName;
end
/
-- Saves the rules by ID (element i of every array is one rule).
create procedure PKG_DATARELEASES.SaveRules(in p_User varchar(50), in p_ScheduleID int array,
    in p_ID int array, in p_Title varchar(100) array, in p_ExpectedDate timestamp array,
    in p_Condition varchar(1000) array, in p_Command varchar(4000) array, in p_OrderType int array,
    in p_Enabled varchar(1) array, in p_Status varchar(20) array)
    modifies sql data begin atomic
    delete from public.DatareleasesRule where ID in (unnest(p_ID));
    insert into public.DatareleasesRule
        select * from unnest(p_ScheduleID, p_ID, p_Title, p_ExpectedDate, p_Condition, p_Command,
            p_OrderType, p_Enabled, p_Status);
end
/
-- Replaces the schedule's rules by the given ones, all of that schedule.
create procedure PKG_DATARELEASES.SaveScheduleRules(in p_User varchar(50), in p_ScheduleID int,
    in p_ID int array, in p_Title varchar(100) array, in p_ExpectedDate timestamp array,
    in p_Condition varchar(1000) array, in p_Command varchar(4000) array, in p_OrderType int array,
    in p_Enabled varchar(1) array, in p_Status varchar(20) array)
    modifies sql data begin atomic
    delete from public.DatareleasesRule where SCHEDULEID = p_ScheduleID or ID in (unnest(p_ID));
    insert into public.DatareleasesRule
        select p_ScheduleID, t.* from unnest(p_ID, p_Title, p_ExpectedDate, p_Condition, p_Command,
            p_OrderType, p_Enabled, p_Status) as t;
end
/
create procedure PKG_DATARELEASES.DeleteRules(in p_ID int array)
    modifies sql data begin atomic
    delete from public.DatareleasesRule where ID in (unnest(p_ID));
end
/

-- end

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


-- [static data]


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
    declare v_flag varchar(1);
    declare i int;
    set p_Result = null;
    set v_flag = p_temporaryYN;
    while v_flag is not null do
        delete from public.SpotAdminConfigLadder where CcyPair = p_ccyPair and LadderName = p_LadderName
            and LadderSubName = p_LadderSubName and TemporaryYN = v_flag;
        insert into public.SpotAdminConfigLadder values (p_ccyPair, p_LadderName, p_LadderSubName, v_flag,
            p_ActiveYN, p_AlwaysTradeableYN, p_ManualTradeableYN, p_SpreadAdjustment, p_EndDays,
            cast(p_EndTime as timestamp), p_EndTimeZone, p_phi);
        update public.SpotAdminConfigLadder set SpreadAdjustment = p_SpreadAdjustment,
            ManualTradeableYN = p_ManualTradeableYN
            where CcyPair = p_ccyPair and LadderName = p_LadderName and TemporaryYN = v_flag;
        delete from public.SpotAdminConfigLadderRung where CcyPair = p_ccyPair and LadderName = p_LadderName
            and LadderSubName = p_LadderSubName and TemporaryYN = v_flag;
        set i = 1;
        while i <= cardinality(p_MaxTradingLimit) do
            insert into public.SpotAdminConfigLadderRung values (p_ccyPair, p_LadderName, p_LadderSubName,
                v_flag, p_EnabledYN[i], p_MaxTradingLimit[i], p_MinSpread[i], p_MaxSpread[i], p_Book[i],
                p_CoreRungYN[i]);
            set i = i + 1;
        end while;
        delete from public.SpotAdminConfigAlert where CcyPair = p_ccyPair and LadderName = p_LadderName
            and LadderSubName = p_LadderSubName and TemporaryYN = v_flag;
        set i = 1;
        while i <= cardinality(p_AlertName) do
            insert into public.SpotAdminConfigAlert values (p_ccyPair, p_LadderName, p_LadderSubName,
                p_AlertName[i], v_flag, 'Y', p_AlertParam[i]);
            set i = i + 1;
        end while;
        if v_flag = 'N' then
            set v_flag = 'Y';
        else
            set v_flag = null;
        end if;
    end while;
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
    declare i int default 1;
    set p_Result = null;
    if cardinality(p_PriceSource) = 0 then
        set p_Result = 'Blend ' || p_BlendName || ' of ' || p_CcyPair || ' has no price source';
    else
        delete from public.SpotAdminConfigBlend where CcyPair = p_CcyPair and BlendName = p_BlendName;
        while i <= cardinality(p_PriceSource) do
            insert into public.SpotAdminConfigBlend values (p_CcyPair, p_BlendName, p_PriceSource[i],
                p_InvertSpread, p_MinimumSpread);
            set i = i + 1;
        end while;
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


-- [interest]


-- [schedules]


-- end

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


-- [spot stores]


-- [forwards]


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
    set p_ChangeIds = (select array_agg(coalesce(c.CHANGEID, 0) order by p.n) from unnest(p_CcyPairs) with ordinality as p(CCYPAIR, n)
        left join public.INTERESTCCYPAIRCOMMONCONFIG c on c.CCYPAIR = p.CCYPAIR and c.TEMPORARYYN = 'Y');
end
/
create procedure PKG_INTERESTAPI.SET_CCYPAIRS_TRADEABLE(in p_CcyPairs varchar(6) array, in p_TradeableYN varchar(1),
    out p_ChangeIds bigint array)
modifies sql data begin atomic
    update public.INTERESTCCYPAIRCOMMONCONFIG set COMMONTRADEABLEYN = p_TradeableYN, CHANGEID = CHANGEID + 1
        where TEMPORARYYN = 'Y' and CCYPAIR in (unnest(p_CcyPairs));
    set p_ChangeIds = (select array_agg(coalesce(c.CHANGEID, 0) order by p.n) from unnest(p_CcyPairs) with ordinality as p(CCYPAIR, n)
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
    set p_ChangeIds = (select array_agg(c.CHANGEID) from unnest(p_Categories) as u(CATEGORY), public.INTERESTCCYPAIRCOMMONCONFIG c
        where c.CCYPAIR = p_CcyPair and c.TEMPORARYYN = 'Y');
end
/


-- [schedules]


-- end

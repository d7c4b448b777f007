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


-- [forwards]


-- [interest]


-- [schedules]


-- end

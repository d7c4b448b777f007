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

create schema PKG_RMS_UTIL
/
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
create table APPLICATIONDATA (
    APPLICATION varchar(100) not null, PARAMETERNAME varchar(200) not null,
    PARAMETERVALUE varchar(4000), ORDERFIELD int
)
/
-- ValidateBook: the book when BOOK holds it, null otherwise.
create procedure PKG_RMS_UTIL.ValidateBook(out p_Result varchar(50), in p_Book varchar(50))
reads sql data begin atomic
    set p_Result = (select max(BOOKNAME) from public.BOOK where BOOKNAME = p_Book);
end
/

-- [spot loads]


-- [spot stores]


-- [forwards]


-- [interest]


-- [schedules]


-- end

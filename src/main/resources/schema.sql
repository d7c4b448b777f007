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


-- [schedules]


-- end

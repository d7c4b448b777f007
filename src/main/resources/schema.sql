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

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


-- [spot loads]


-- [spot stores]


-- [forwards]


-- [interest]


-- [schedules]


-- end

create table user (account varchar(64) primary key, password varchar(64));
create table menu (key int primary key, parentid int, name varchar(64), path varchar(128));
create table role_menu (roleid int, menuid int);

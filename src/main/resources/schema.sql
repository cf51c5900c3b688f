-- Run at every start by applicationContext.xml; keeps what is already stored.
create table if not exists security_role (
	role_name varchar(100) primary key,
	admin boolean default false not null,
	viewer boolean default false not null
);

create table if not exists security_group (
	group_name varchar(100) primary key,
	role_name varchar(100) not null references security_role (role_name)
);

-- page is an Ant pattern, such as /admin/**
create table if not exists security_page (
	page varchar(255) primary key
);

create table if not exists security_page_group (
	page varchar(255) not null references security_page (page),
	group_name varchar(100) not null references security_group (group_name),
	primary key (page, group_name)
);

create table if not exists security_logon_audit (
	id int auto_increment primary key,
	user_name varchar(100) not null,
	time_stamp timestamp not null,
	ip_address varchar(45)
);

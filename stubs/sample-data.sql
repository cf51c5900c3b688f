-- Sample rows that match the stand-in directory's groups (stubs/directory.ldif); stubs/start.sh loads
-- them with the tables of schema.sql into the database of the settings. Run again, it changes nothing.
runscript from 'src/main/resources/schema.sql';

merge into security_role key (role_name) values ('administrator', true, false), ('viewer', false, true),
	('user', false, false);

-- contractors stays unknown to the database
merge into security_group key (group_name) values ('admins', 'administrator'), ('viewers', 'viewer'),
	('staff', 'user');

merge into security_page key (page) values ('/'), ('/index.xhtml'), ('/admin/**');

merge into security_page_group key (page, group_name) values ('/', 'viewers'), ('/index.xhtml', 'viewers'),
	('/admin/**', 'admins');

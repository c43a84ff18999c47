insert into user (account, password) values ('admin', 'admin123');
insert into menu (key, parentid, name, path) values
  (1, 0, 'root', '/'),
  (2, 1, 'system', '/system'),
  (3, 2, 'users', '/system/users'),
  (4, 2, 'roles', '/system/roles'),
  (5, 1, 'reports', '/reports');
insert into role_menu (roleid, menuid) values (1, 1), (1, 2), (1, 3);

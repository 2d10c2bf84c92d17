-- The MySQL databases, tables and user that the programs read, in their plainest form:
-- car_multi holds the cars and their users, sharded in four tables each; car_only holds the
-- code tables; car_outside holds the outside table of OutsideAddIndex (conf/MakeIndex.properties
-- names it and its columns).
CREATE DATABASE IF NOT EXISTS car_multi DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS car_only DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS car_outside DEFAULT CHARACTER SET utf8mb4;

CREATE TABLE IF NOT EXISTS car_multi.cars_0000 (
  id INT NOT NULL PRIMARY KEY,
  new_id INT NOT NULL DEFAULT 0,
  flag INT NOT NULL DEFAULT 0,
  firstlist VARCHAR(8),
  user_id INT NOT NULL DEFAULT 0,
  car_loginname VARCHAR(64),
  brand_str VARCHAR(64),
  car_type INT NOT NULL DEFAULT 0,
  car_serial INT NOT NULL DEFAULT 0,
  car_kind INT NOT NULL DEFAULT 0,
  big_type INT NOT NULL DEFAULT 0,
  money VARCHAR(32),
  journey VARCHAR(32),
  usedate VARCHAR(16),
  color VARCHAR(8),
  car_auto VARCHAR(8),
  car_foruse VARCHAR(8),
  mortgage VARCHAR(8),
  transfer VARCHAR(8),
  zhiliao VARCHAR(8),
  sale_status INT NOT NULL DEFAULT 0,
  area_code VARCHAR(16),
  pic_url VARCHAR(255),
  memo TEXT,
  modified_time DATETIME
);
CREATE TABLE IF NOT EXISTS car_multi.cars_0001 LIKE car_multi.cars_0000;
CREATE TABLE IF NOT EXISTS car_multi.cars_0002 LIKE car_multi.cars_0000;
CREATE TABLE IF NOT EXISTS car_multi.cars_0003 LIKE car_multi.cars_0000;

CREATE TABLE IF NOT EXISTS car_multi.users_0000 (
  id INT NOT NULL PRIMARY KEY,
  username VARCHAR(64),
  company VARCHAR(128),
  address VARCHAR(255),
  phone VARCHAR(32),
  mobile VARCHAR(32),
  website VARCHAR(255),
  credit INT NOT NULL DEFAULT 0,
  area_code VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS car_multi.users_0001 LIKE car_multi.users_0000;
CREATE TABLE IF NOT EXISTS car_multi.users_0002 LIKE car_multi.users_0000;
CREATE TABLE IF NOT EXISTS car_multi.users_0003 LIKE car_multi.users_0000;

CREATE TABLE IF NOT EXISTS car_only.area_code (
  id INT NOT NULL PRIMARY KEY,
  parent_id INT NOT NULL DEFAULT -1,
  area_name VARCHAR(64),
  area_code VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS car_only.car_type (
  id INT NOT NULL PRIMARY KEY,
  subject VARCHAR(64),
  cheshen INT NOT NULL DEFAULT 0,
  cylinder INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS car_only.car_serial (
  id INT NOT NULL PRIMARY KEY,
  pid INT NOT NULL DEFAULT 0,
  title VARCHAR(64),
  brandlist VARCHAR(255),
  price DOUBLE NOT NULL DEFAULT 0,
  country_code INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS car_outside.outside_cars (
  car_id INT NOT NULL PRIMARY KEY,
  brand VARCHAR(64),
  car_type VARCHAR(32),
  car_style VARCHAR(64),
  buy_year INT,
  publish_date DATE,
  color VARCHAR(16),
  location VARCHAR(64),
  company_address VARCHAR(255),
  gearshift VARCHAR(16),
  price INT,
  change_owner TINYINT(1) NOT NULL DEFAULT 0,
  owner VARCHAR(64),
  mileage VARCHAR(32),
  car_condition VARCHAR(255)
);

-- The programs' user, over 127.0.0.1 (and the socket); its password is in conf/.
CREATE USER IF NOT EXISTS 'car'@'localhost' IDENTIFIED BY 'car_index';
CREATE USER IF NOT EXISTS 'car'@'127.0.0.1' IDENTIFIED BY 'car_index';
GRANT ALL ON car_multi.* TO 'car'@'localhost', 'car'@'127.0.0.1';
GRANT ALL ON car_only.* TO 'car'@'localhost', 'car'@'127.0.0.1';
GRANT ALL ON car_outside.* TO 'car'@'localhost', 'car'@'127.0.0.1';

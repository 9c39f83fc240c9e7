-- Schema of src/main/assets/database/kkcamera.db, the database Room copies on first open
-- (RoomModule: createFromAsset). Tables as room-compiler writes them for the entities of
-- AppDatabase; user_version 1, which MIGRATION_1_2 brings to AppDatabase's version 2.
-- Made with: sqlite3 src/main/assets/database/kkcamera.db < src/main/sql/kkcamera.sql
CREATE TABLE IF NOT EXISTS `panorama` (`type` TEXT, `name` TEXT, `path` TEXT, `scene` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createDate` INTEGER, `modifyDate` INTEGER);
CREATE TABLE IF NOT EXISTS `scene` (`name` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createDate` INTEGER, `modifyDate` INTEGER);
PRAGMA user_version = 1;

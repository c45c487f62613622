/*
 * Single access point to the app's xUtils SQLite database, which stores HostBox, Device, Room,
 * Scene and Timer entities. init must run once with the Application before getInstance, which
 * opens the database named after the given email and returns the shared instance. The instance
 * methods save, list or delete entities by their concrete type and lock on the instance. closeDB
 * closes the database and clears the shared instance, so the next getInstance call opens the
 * database again.
 */
package com.solmeno.xutils;

import android.app.Application;

import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.xutils.Converter.ArrayListColumnConverter;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.DbManager;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbHelp {
    private static final Logger Log = LoggerManager.getLogger(DbHelp.class);
    private static volatile DbHelp dbHelp;
    private static DbManager db;
    /**
     * Set once by init; until then getInstance returns null.
     */
    private static boolean hasInit = false;

    private DbHelp() {
    }

    public static void init(Application application) {
        if (!hasInit) {
            //初始化xUtils
            x.Ext.init(application);
            // Registers a converter so that CopyOnWriteArrayList fields on entities can be stored
            // in a column.
            ColumnConverterFactory.registerColumnConverter(CopyOnWriteArrayList.class, new ArrayListColumnConverter());
            hasInit = true;
        }
    }

    /**
     * The email only names the database while no instance exists; later calls return the current
     * instance whatever email they pass, until closeDB clears it.
     */
    public static DbHelp getInstance(final String email) {
        // Callers must handle null here when init has not run.
        if (!hasInit) {
            return null;
        }
        // Double-checked locking on the volatile field makes only one thread build the DbManager.
        if (dbHelp == null) {
            synchronized (DbHelp.class) {
                if (dbHelp == null) {
                    // One database file per account, named email plus .db; raising the version
                    // number triggers the upgrade listener below.
                    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                            .setDbName(email + ".db")
                            .setDbVersion(3)
                            .setDbOpenListener(new DbManager.DbOpenListener() {
                                @Override
                                public void onDbOpened(DbManager db) {
                                    // 开启WAL
                                    db.getDatabase().enableWriteAheadLogging();
                                    Log.v(email + "数据库打开");
                                }
                            })
                            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                                @Override
                                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                                    Log.v(email + "数据库更新中。。。");
                                    try {
                                        //删除旧表
                                        db.dropTable(HostBox.class);
                                        db.dropTable(Device.class);
                                        db.dropTable(Room.class);
                                        db.dropTable(Scene.class);
                                        db.dropTable(Timer.class);
                                        Log.v(email + "数据库更新成功！");
                                    } catch (DbException e) {
                                        Log.w(email + "数据表删除失败，数据库更新失败！error :" + e.getMessage());
                                    }
                                }
                            });
                    db = x.getDb(daoConfig);
                    dbHelp = new DbHelp();
                }
            }
        }
        // Reached only if the instance is still null after the locked block.
        if (dbHelp == null) {
            throw new RuntimeException("dbHelp == null， 数据库打开失败");
        }
        return dbHelp;
    }


    /**
     * Inserts the entity or updates the existing row; a HostDataEntity of any type other than the
     * five listed is not saved.
     */
    public synchronized void saveOrUpdataDataEntity(HostDataEntity aHostData) throws DbException {
        if (aHostData == null || db == null) {
            throw new DbException("保存的对象或数据库对象为空");
        }

        if (db != null) {
            if (aHostData instanceof HostBox) {
                HostBox entity = (HostBox) aHostData;
                db.saveOrUpdate(entity);
            } else if (aHostData instanceof Device) {
                Device entity = (Device) aHostData;
                db.saveOrUpdate(entity);
            } else if (aHostData instanceof Room) {
                Room entity = (Room) aHostData;
                db.saveOrUpdate(entity);
            } else if (aHostData instanceof Scene) {
                Scene entity = (Scene) aHostData;
                db.saveOrUpdate(entity);
            } else if (aHostData instanceof Timer) {
                Timer entity = (Timer) aHostData;
                db.saveOrUpdate(entity);
            }
        }
    }

    public synchronized List<HostBox> getAllHostBoxInfo() throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }

        // Returns every stored HostBox; the other list methods below follow the same pattern for
        // their own entity type.
        return db.selector(HostBox.class).findAll();
    }

    public synchronized List<Device> getAllDeviceInfo() throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }
        return db.selector(Device.class).findAll();
    }

    public synchronized List<Room> getAllRoomInfo() throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }
        return db.selector(Room.class).findAll();
    }

    public synchronized List<Scene> getAllSceneInfo() throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }
        return db.selector(Scene.class).findAll();
    }

    public synchronized List<Timer> getAllTimerInfo() throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }
        return db.selector(Timer.class).findAll();
    }

    public synchronized void deleteHostDataEntity(HostDataEntity aHostData) throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }
        // Deleting a HostBox also deletes every Room, Device, Scene and Timer row with its host
        // id.
        if (aHostData instanceof HostBox) {
            HostBox entity = (HostBox) aHostData;
            db.delete(entity);
            deleteHostDataEntity(entity.getHostId());
        } else if (aHostData instanceof Device) {
            Device entity = (Device) aHostData;
            db.delete(entity);
        } else if (aHostData instanceof Room) {
            Room entity = (Room) aHostData;
            db.delete(entity);
        } else if (aHostData instanceof Scene) {
            Scene entity = (Scene) aHostData;
            db.delete(entity);
        } else if (aHostData instanceof Timer) {
            Timer entity = (Timer) aHostData;
            db.delete(entity);
        }
    }

    /**
     * Private overload called from the synchronized public delete, so it already runs under the
     * instance lock.
     */
    private void deleteHostDataEntity(long hostId) throws DbException {
        if (db == null) {
            throw new DbException("数据库对象为空");
        }
        db.delete(Room.class, WhereBuilder.b("host_id", "=", hostId));
        db.delete(Device.class, WhereBuilder.b("host_id", "=", hostId));
        db.delete(Scene.class, WhereBuilder.b("host_id", "=", hostId));
        db.delete(Timer.class, WhereBuilder.b("host_id", "=", hostId));
    }

    public synchronized void closeDB() {
        Log.v("数据库关闭");
        if (db != null) {
            try {
                db.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            db = null;
        }
        // Clearing the shared instance makes the next getInstance call open the database again.
        dbHelp = null;
    }


}

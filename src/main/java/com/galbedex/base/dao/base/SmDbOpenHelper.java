/*
 * Defines the app's single SQLite database through OrmLite. The constructor fixes the file name
 * and the schema version. The platform compares the stored version with VERSION on first open: a
 * fresh install gets onCreate, which builds the tables from the entity classes, and an older
 * stored version gets onUpgrade, which walks the schema forward one version step at a time. The
 * getters hand out one DAO per entity, created on first request and then reused. onUpgrade also
 * gets DAOs through these getters to run raw ALTER and DROP statements.
 */
package com.galbedex.base.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.entity.AmountDescription;
import com.galbedex.base.dao.entity.Constellation;
import com.galbedex.base.dao.entity.ConstellationRelation;
import com.galbedex.base.dao.entity.ConstellationResultD;
import com.galbedex.base.dao.entity.ConstellationResultS;
import com.galbedex.base.dao.entity.CrashBean;
import com.galbedex.base.dao.entity.HuangliJson;
import com.galbedex.base.dao.entity.LotteryRecord;
import com.galbedex.base.dao.entity.MemoryJson;
import com.galbedex.base.dao.entity.Messages;
import com.galbedex.base.dao.entity.Remind;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskQuestionType;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.SmScreenAdvert;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.dao.entity.Syhc;
import com.galbedex.base.dao.entity.TarotParaphrase;
import com.galbedex.base.dao.entity.TestUser;
import com.galbedex.base.dao.entity.TheUser;
import com.galbedex.base.dao.entity.TurntablePrizeJson;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.entity.VirtualGoodsGosn;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;

public class SmDbOpenHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Schema version handed to the platform. Raising it makes the next open call onUpgrade with
     * the stored value as oldVersion, so each raise needs a matching block there, and onCreate
     * must already build the new schema.
     */
    public static int VERSION = 38;
    /**
     * Database file name. Changing it opens a different, empty file and runs onCreate there,
     * leaving the old file as it was.
     */
    public static String DB_DBNAME = "db_float_desk";
    /**
     * Each DAO field starts null and is filled by its getter on first use. Some tables created
     * below, such as MemoryJson, VirtualGoodsGosn and HuangliJson, have no field or getter here.
     */
    private Dao<UserSystem, Integer> userDao;
    private Dao<UserFriends, Integer> friendsDao;
    private Dao<Syhc, Integer> syhcDao;
    private Dao<Messages, Integer> messDao;
    private Dao<SmAskQuestionJson, Integer> askDao;
    private Dao<SmAskReplyJson, Integer> replyDao;
    private Dao<TheUser, Integer> theuserDao;
    private Dao<Account, Integer> accountDao;
    private Dao<TarotParaphrase, Integer> tarotDao;
    private Dao<Remind, Integer> remindDao;
    private Dao<Smmaintip,Integer> smmaintipDao;
    private Dao<CrashBean,Integer> crashBeenDao;
    private Dao<TestUser,Integer> testUserDao;
    private Dao<ReplyTempBean ,Integer> replyTempBeanIntegerDao;
    private Dao<SmScreenAdvert  ,Integer> smScreenAdvertDao;
    private Dao<AmountDescription ,Integer> amountDescriptionDao;

    public SmDbOpenHelper(Context context) {
        // The null cursor factory means the platform's default cursors are used.
        super(context, DB_DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // One try covers every create. If one throws, the later tables are not created and the
        // error is only printed. onCreate still returns normally, so the open completes and
        // records VERSION.
        try {
            Logger.e("创建数据库");
            // createTable throws if the table already exists, whereas the IfNotExists calls below
            // do nothing in that case. On a fresh file both behave the same.
            TableUtils.createTable(connectionSource, UserSystem.class);
            TableUtils.createTable(connectionSource, MemoryJson.class);
            TableUtils.createTable(connectionSource, Messages.class);
            TableUtils.createTable(connectionSource, SmAskQuestionJson.class);
            TableUtils.createTable(connectionSource, SmAskReplyJson.class);
            TableUtils.createTable(connectionSource, Syhc.class);
            TableUtils.createTable(connectionSource, UserFriends.class);
            TableUtils.createTable(connectionSource, VirtualGoodsGosn.class);
            TableUtils.createTable(connectionSource, TheUser.class);
            TableUtils.createTable(connectionSource, TarotParaphrase.class);
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, Remind.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), TurntablePrizeJson.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), LotteryRecord.class);
            TableUtils.createTableIfNotExists(connectionSource,TestUser.class);
            TableUtils.createTableIfNotExists(connectionSource, HuangliJson.class);
            TableUtils.createTableIfNotExists(connectionSource, Smmaintip.class);
            TableUtils.createTableIfNotExists(connectionSource, CrashBean.class);
            TableUtils.createTable(connectionSource, ReplyTempBean.class);
            TableUtils.createTableIfNotExists(connectionSource, SmScreenAdvert.class);
            TableUtils.createTableIfNotExists(connectionSource, AmountDescription.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * The blocks are independent ifs, not else-ifs, so an install runs every step above its old
     * version in source order, except that a column is not added to a table that an earlier step
     * created from the current class. For example, from version 30 the blocks for 31, 33, 34, 36
     * and 37 run, in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.e("数据库更新，之前数据库版本:" + oldVersion + ",当前数据库版本：" + newVersion);
        // One try covers every step. If any step fails, such as ADD COLUMN on a column that
        // already exists, all later steps are skipped and the error is thrown on: the open's
        // transaction rolls back, the stored version stays oldVersion for the next open to
        // upgrade again, and the DAO call that opened the database gets an SQLException.
        try {
            // Installs below 5 get theuser created here from the current TheUser class, which
            // already has userName. For that reason the userName step further down starts at 5.
            if (oldVersion < 5) {
                //新建表
                TableUtils.createTableIfNotExists(connectionSource, TheUser.class);
                TableUtils.createTableIfNotExists(connectionSource, SmAskQuestionType.class);
                //添加列
                getUserFriendsDao().executeRaw("ALTER TABLE db_user_friends ADD COLUMN appraiseType INTEGER;");
            }
            // db_messages is built only by onCreate, so it already exists on every upgrade, and
            // the column is added for every install below 6.
            if (oldVersion < 6) {
                //添加列
                getMessagesDao().executeRaw("ALTER TABLE db_messages ADD COLUMN myUserId INTEGER;");
            }
            if (oldVersion < 7) {
                TableUtils.createTableIfNotExists(connectionSource, Constellation.class);
                TableUtils.createTableIfNotExists(connectionSource, ConstellationResultS.class);
                TableUtils.createTableIfNotExists(connectionSource, ConstellationResultD.class);
                TableUtils.createTableIfNotExists(connectionSource, ConstellationRelation.class);
                // IfNotExists leaves an existing tarot table and its rows untouched; only installs
                // that never had it get a new, empty one.
                TableUtils.createTableIfNotExists(connectionSource, TarotParaphrase.class);
            }
            if (oldVersion < 8) {
                //添加列
                getUserFriendsDao().executeRaw("ALTER TABLE db_user_friends ADD COLUMN userLevel INTEGER;");
                getUserFriendsDao().executeRaw("ALTER TABLE db_user_friends ADD COLUMN acceptCount INTEGER;");
                getUserFriendsDao().executeRaw("ALTER TABLE db_user_friends ADD COLUMN replyCount INTEGER;");
                getUserFriendsDao().executeRaw("ALTER TABLE db_user_friends ADD COLUMN askCount INTEGER;");
            }
            if (oldVersion < 9) {
                // clearTable deletes every row but keeps the table. For installs below 7, both
                // tables were just created by the step above and are already empty.
                TableUtils.clearTable(connectionSource, Constellation.class);
                TableUtils.clearTable(connectionSource, ConstellationRelation.class);
            }
            // Worked example: from 4, the first step already created theuser with userName, so
            // this step is skipped. From 7, it runs and adds the column.
            if (oldVersion >= 5 && oldVersion < 10) {
                //添加列
                getTheUserDao().executeRaw("ALTER TABLE theuser ADD COLUMN userName VARCHAR;");
            }
            if (oldVersion < 11) {
                TableUtils.createTableIfNotExists(connectionSource, Account.class);
                TableUtils.createTableIfNotExists(connectionSource, Remind.class);
            }
            if (oldVersion < 15) {
                TableUtils.createTableIfNotExists(getConnectionSource(), TurntablePrizeJson.class);
                TableUtils.createTableIfNotExists(getConnectionSource(), LotteryRecord.class);
            }
            if (oldVersion < 19){
                TableUtils.createTableIfNotExists(connectionSource,TestUser.class);
                getSmAskQuestionJsonDao().executeRaw("ALTER TABLE db_smaskquestionjson ADD COLUMN testuserid INTEGER;");
            }
            if(oldVersion < 20){
                TableUtils.createTableIfNotExists(connectionSource, HuangliJson.class);
            }
            if(oldVersion < 24){
                TableUtils.createTableIfNotExists(connectionSource, CrashBean.class);
            }

            if(oldVersion < 28){
                // Dropping and recreating discards every stored reply row and rebuilds the table
                // from the current SmAskReplyJson class, so this table needs no ALTER steps for
                // these versions.
                getSmAskReplyJsonDao().executeRaw("drop table if exists db_smaskreplyjson");
                TableUtils.createTableIfNotExists(connectionSource, SmAskReplyJson.class);
            }

            if(oldVersion <29){
                TableUtils.createTableIfNotExists(connectionSource, ReplyTempBean.class);
            }
            if(oldVersion < 30){
                TableUtils.createTableIfNotExists(connectionSource, SmScreenAdvert.class);
            }

            if(oldVersion <31){
                // Same drop-and-rebuild pattern. Every stored tip row is lost, and the table comes
                // back with the current Smmaintip columns.
                getSmmaintipDao().executeRaw("drop table if exists db_smmaintip");
                TableUtils.createTableIfNotExists(connectionSource, Smmaintip.class);
            }
            if(oldVersion < 33){
                TableUtils.createTableIfNotExists(connectionSource, AmountDescription.class);
                // db_user_system is built only by onCreate, so it exists on every upgrade and can
                // be altered unconditionally for installs below 33.
                getUserSystemDao().executeRaw("ALTER TABLE db_user_system ADD COLUMN online INTEGER;");
                getUserSystemDao().executeRaw("ALTER TABLE db_user_system ADD COLUMN trial INTEGER;");
            }
            // Installs below 29 got ReplyTempBean from the current class at the 29 step, so only
            // stored versions 29 to 33 add appUserType.
            if(oldVersion >= 29 && oldVersion < 34){
                getReplyTempBeanDao().executeRaw("ALTER TABLE ReplyTempBean ADD COLUMN appUserType INTEGER;");
            }
            // AmountDescription was created from the current class at the 33 step for older
            // installs, so only stored versions 33 and 34 add status.
            if(oldVersion >= 33 && oldVersion < 35){
                getAmountDescriptionDao().executeRaw("ALTER TABLE db_amountdescription ADD COLUMN status INTEGER;");
            }
            if(oldVersion < 36){
                // Any install below 36 also passes the next step, which drops this table and
                // rebuilds it from the current class.
                getAmountDescriptionDao().executeRaw("ALTER TABLE db_smaskquestionjson ADD COLUMN shareurl INTEGER;");
                getAmountDescriptionDao().executeRaw("ALTER TABLE db_smaskquestionjson ADD COLUMN shareimg INTEGER;");
            }
            if(oldVersion < 37){
                getUserSystemDao().executeRaw("ALTER TABLE db_user_system ADD COLUMN point INTEGER;");
                // The drop discards every stored question row, including any testuserid, shareurl
                // or shareimg values added by earlier steps. The table comes back with the current
                // SmAskQuestionJson columns.
                getSmAskQuestionJsonDao().executeRaw("drop table if exists db_smaskquestionjson");
                TableUtils.createTableIfNotExists(connectionSource, SmAskQuestionJson.class);
            }
            // Worked example: from 30, the 31 step rebuilds db_smmaintip from the current class,
            // so this step is skipped. From 31 through 37, the column is added.
            if (oldVersion >= 31 && oldVersion< 38){
                getSmmaintipDao().executeRaw("ALTER TABLE db_smmaintip ADD COLUMN timgurl VARCHAR;");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // onUpgrade cannot declare the checked java.sql.SQLException, so it is wrapped in the
            // platform's unchecked SQLException, which keeps the message and the cause.
            throw new android.database.SQLException(e.getMessage(), e);
        }
    }

    /**
     * Lazily created: the first call asks OrmLite for the DAO and stores it in the field, and
     * later calls return that same object. Every getter below follows this pattern with its own
     * field.
     */
    public Dao<UserSystem, Integer> getUserSystemDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(UserSystem.class);
        }
        return userDao;
    }

    /**
     * Also called by the version 6 upgrade step, so the DAO can be cached before any other caller
     * asks for it.
     */
    public Dao<Messages, Integer> getMessagesDao() throws SQLException {
        if (messDao == null) {
            messDao = getDao(Messages.class);
        }
        return messDao;
    }

    public Dao<SmAskQuestionJson, Integer> getSmAskQuestionJsonDao()
            throws SQLException {
        if (askDao == null) {
            askDao = getDao(SmAskQuestionJson.class);
        }
        return askDao;
    }

    public Dao<SmAskReplyJson, Integer> getSmAskReplyJsonDao()
            throws SQLException {
        if (replyDao == null) {
            replyDao = getDao(SmAskReplyJson.class);
        }
        return replyDao;
    }


    public Dao<Syhc, Integer> getSyhcDao() throws SQLException {
        if (syhcDao == null) {
            syhcDao = getDao(Syhc.class);
        }
        return syhcDao;
    }

    /**
     * The version 8 upgrade step calls this four times. Only the first call creates the DAO.
     */
    public Dao<UserFriends, Integer> getUserFriendsDao() throws SQLException {
        if (friendsDao == null) {
            friendsDao = getDao(UserFriends.class);
        }
        return friendsDao;
    }

    public Dao<TheUser, Integer> getTheUserDao() throws SQLException {
        if (theuserDao == null) {
            theuserDao = getDao(TheUser.class);
        }
        return theuserDao;
    }

    /**
     * Returns the DAO for TarotParaphrase, whose table both onCreate and the version 7 step can
     * create.
     */
    public Dao<TarotParaphrase, Integer> getTarotParapharaseDao()
            throws SQLException {
        if (tarotDao == null) {
            tarotDao = getDao(TarotParaphrase.class);
        }
        return tarotDao;
    }

    public Dao<Account, Integer> getAccountDao() throws SQLException {
        if (accountDao == null) {
            accountDao = getDao(Account.class);
        }
        return accountDao;
    }

    public Dao<Remind, Integer> getRemindDao() throws SQLException {
        if (remindDao == null) {
            remindDao = getDao(Remind.class);
        }
        return remindDao;
    }
    /**
     * Used by the upgrade steps for 31 and 38 to run raw statements on db_smmaintip.
     */
    public Dao<Smmaintip, Integer> getSmmaintipDao() throws SQLException {
        if (smmaintipDao == null) {
            smmaintipDao = getDao(Smmaintip.class);
        }
        return smmaintipDao;
    }
    /**
     * Cached in the crashBeenDao field, which is spelled differently from the getter.
     */
    public Dao<CrashBean, Integer> getCrashBeanDao() throws SQLException {
        if (crashBeenDao == null) {
            crashBeenDao = getDao(CrashBean.class);
        }
        return crashBeenDao;
    }

    public Dao<TestUser,Integer> getTestUserDao() throws SQLException {
        if (testUserDao == null) {
            testUserDao = getDao(TestUser.class);
        }
        return testUserDao;
    }

    /**
     * Its table is ReplyTempBean, not a db_-prefixed name, as the raw ALTER in the upgrade shows.
     */
    public Dao<ReplyTempBean,Integer> getReplyTempBeanDao() throws SQLException {
        if (replyTempBeanIntegerDao == null) {
            replyTempBeanIntegerDao = getDao(ReplyTempBean.class);
        }
        return replyTempBeanIntegerDao;
    }

    public Dao<SmScreenAdvert,Integer> getSmScreenAdvertDao() throws SQLException {
        if (smScreenAdvertDao == null) {
            smScreenAdvertDao = getDao(SmScreenAdvert.class);
        }
        return smScreenAdvertDao;
    }

    /**
     * onUpgrade also uses this DAO for raw statements on db_smaskquestionjson. executeRaw runs the
     * SQL text as given, so it can act on a table other than the DAO's own.
     */
    public Dao<AmountDescription,Integer> getAmountDescriptionDao() throws SQLException {
        if (amountDescriptionDao == null) {
            amountDescriptionDao = getDao(AmountDescription.class);
        }
        return amountDescriptionDao;
    }
}

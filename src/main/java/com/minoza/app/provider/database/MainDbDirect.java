/*
 * Opens the app's single SQLite file in its data folder, builds the whole schema on first run, and
 * steps the stored schema version up through a chain of upgraders. The constructor calls
 * initDatabase, which makes the folder and file if they are missing and waits while another
 * instance is upgrading. It then opens the file read-write, stamps a new file as version 1 and
 * upgrades it to DB_VERSION. The 1-to-2 upgrader adds the used-car tables and starts a background
 * thread that loads the used-model list, and close waits for that thread before closing the
 * handle. While the file is open, a media-unmount broadcast finishes the owning Activity.
 */
package com.minoza.app.provider.database;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minoza.app.MinoZa;
import com.minoza.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class MainDbDirect
{
  /**
   * One schema step: upgrade runs against the open mDb and moves the file from getFromVersion to
   * getToVersion. upgradeDatabase chains steps by matching each step's from-version to the
   * previous step's to-version.
   */
  interface DatabaseUpgrader
  {
    int getFromVersion();
    int getToVersion();
    void upgrade();
  }

  /**
   * Read-write handle that providers reach directly. During first creation it briefly holds a
   * create-only handle, which is closed before initDatabase opens the file read-write.
   */
  public SQLiteDatabase mDb;
  public Context mCtx;
  /**
   * Set by initDatabaseFile from whether the file is on disk after the create attempt. When it is
   * false, initDatabase neither opens the file nor registers the unmount receiver.
   */
  boolean mDatabaseExists;
  /**
   * Set only when the 1-to-2 upgrader ran in this instance; close joins it when it is not null.
   */
  Thread mAddModelsThread;

  private static final String TAG = "MainDb";
  private static final String DATABASE_NAME = "gc_data";
  /**
   * Every opened file ends up stamped with DB_VERSION. A newly created file is first stamped
   * DB_CREATE_VERSION so that the upgraders run on it too: new file, then version 1, then the
   * 1-to-2 step, then version 2. A new step needs DB_VERSION raised and an upgrader whose
   * from-version is the previous value.
   */
  private static final int DB_VERSION = 2;
  private static final int DB_CREATE_VERSION = 1;
  
  /**
   * Static, so all instances share it. upgradeDatabase sets it for the length of an upgrade, and
   * initDatabase in any instance polls it every 100 ms before opening the file.
   */
  static volatile boolean msDatabaseUpgradeInProcess = false;

  /**
   * Registered in initDatabase only when the file exists. On unmount it finishes the context if
   * that context is an Activity and leaves any other context type as it is.
   */
  private BroadcastReceiver mUnmountReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ( mCtx instanceof Activity )
        ((Activity)mCtx).finish();
    }
  };

  public MainDbDirect( Context ctx )
  {
    initDatabase(ctx);
  }

  private synchronized void initDatabase(Context ctx)
  {
    // mCtx must be set before initDatabaseFile, because the data folder lookup and getDatabasePath
    // both read it.
    mCtx = ctx;
    boolean bJustCreated = initDatabaseFile();
    try
    {
      // Waits for an upgrade running in another instance. An interrupt or any other exception ends
      // the wait early, and opening goes ahead.
      while ( msDatabaseUpgradeInProcess )
      {
        Thread.sleep(100);
      }
    }
    catch(Exception e)
    {
    }
    
    if ( mDatabaseExists )
    {
      mDb = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
      // A file made in this call has no schema version yet. Stamping it 1 makes the check below
      // run every step from 1 on, so the create path and the upgrade path end at the same schema.
      if ( bJustCreated )
        mDb.setVersion(DB_CREATE_VERSION);
      // The file is stamped DB_VERSION after upgradeDatabase returns even when a step threw,
      // because upgradeDatabase catches step exceptions. A version with no matching upgrader, such
      // as 0, is stamped with no schema change.
      if ( mDb.getVersion() != DB_VERSION )
      {
        upgradeDatabase(mDb.getVersion(), DB_VERSION);
        mDb.setVersion(DB_VERSION);
      }
      
      // Media broadcasts carry a file: URI for the mount point, so the filter needs the file data
      // scheme to match them.
      final IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      filter.addDataScheme("file");
      mCtx.registerReceiver(mUnmountReceiver, filter);
    }
  }
  
  /**
   * Joins the app data folder and DATABASE_NAME with a slash, and reads mCtx on every call.
   */
  private String getDatabasePath()
  {
    return MinoZa.getDataFolder(mCtx) + "/" + DATABASE_NAME;
  }
  
  /**
   * Returns true only when this call created both the file and its schema, and sets
   * mDatabaseExists from whether the file is on disk afterwards. Any exception, including one
   * rethrown from a failed schema build, is logged and leaves both false.
   */
  private boolean initDatabaseFile( )
  {
    mDatabaseExists = false;
    boolean bJustCreated = false;
    try
    {
      {
        File file = new File(MinoZa.getDataFolder(mCtx));
        // mkdirs also makes any missing parent folders, so a nested data path works on the first
        // run.
        if ( ! file.exists())
          file.mkdirs();
      }
      
      {
        File file = new File(getDatabasePath());
        if ( ! file.exists() )
        {
          // CREATE_IF_NECESSARY makes an empty file. This handle serves only createDatabase and is
          // closed before initDatabase reopens the file read-write.
          mDb = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
          try
          {
            createDatabase();
          }
          catch(RuntimeException e)
          {
            // A half-made file would be opened as an existing one on the next start, with no
            // version to upgrade from, so it is removed and made again then.
            mDb.close();
            SQLiteDatabase.deleteDatabase(file);
            throw e;
          }
          mDb.close();
          bJustCreated = true;
        }
        mDatabaseExists = file.exists();
      }    
    }
    catch(Exception e)
    {
      Log.w(TAG, "Problem with database file init: " + e.toString());
    }
    return bJustCreated;
  }

  public boolean databaseExists()
  {
    return mDatabaseExists;
  }
  
  /**
   * Waits for the background used-model fill first. Errors are ignored, and if close throws, the
   * receiver is not unregistered.
   */
  public void close()
  {
    try
    {
      // Joining first keeps addUsedModels from writing through a handle that is about to be
      // closed.
      if ( mAddModelsThread != null )
        mAddModelsThread.join();
      mDb.close();
      mCtx.unregisterReceiver(mUnmountReceiver);
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Every statement uses IF NOT EXISTS, so a file that already has some tables gains only the
   * missing ones. SQLite maps the declared types by affinity: names containing INT get integer
   * affinity, VARCHAR and TEXT get text affinity with no enforced length, and DECIMAL gets numeric
   * affinity. No table here declares an INTEGER PRIMARY KEY, so providers address rows through
   * SQLite's implicit rowid.
   */
  private void createDatabase()
  {
    {
      final String DATABASE_TABLE = "Division";
      // division_id is UNIQUE, so inserting a second row with the same id fails and insert returns
      // -1.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "division_id INT UNSIGNED NOT NULL UNIQUE, " +
          "name VARCHAR(255) NOT NULL" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS division1 ON " + DATABASE_TABLE + " (division_id)");
    }

    {
      final String DATABASE_TABLE = "Model";
      // UsedModel in the 1-to-2 upgrader repeats these columns without image.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "model_id INT UNSIGNED NOT NULL, " +
          "division_id INT NOT NULL, " +
          "year VARCHAR(100) NOT NULL, " +
          "name VARCHAR(255) NOT NULL, " +
          "image VARCHAR(255) NOT NULL" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS model1 ON " + DATABASE_TABLE + " (model_id)");
      mDb.execSQL("CREATE INDEX IF NOT EXISTS model2 ON " + DATABASE_TABLE + " (division_id)");
    }

    {
      final String DATABASE_TABLE = "Style";
      // serialized_value is the only nullable column here. modified, like every modified column,
      // is 0 when an insert leaves it out.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "model_id INT NOT NULL, " +
          "evox_id INT NOT NULL, " +
          "name VARCHAR(255) NOT NULL, " +
          "drivetrain VARCHAR(255) NOT NULL, " +
          "image_url VARCHAR(255) NOT NULL, " +
          "destination DECIMAL(10,2) NOT NULL, " +
          "msrp DECIMAL(10,2) NOT NULL, " +
          "serialized_value TEXT, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS style1 ON " + DATABASE_TABLE + " (style_id)");
      mDb.execSQL("CREATE INDEX IF NOT EXISTS style2 ON " + DATABASE_TABLE + " (model_id)");
    }

    {
      final String DATABASE_TABLE = "StyleGallery";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "evox_id INT, " +
          "type INT NOT NULL, " +
          "image_url VARCHAR(255) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleGallery1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "StyleTechSpec";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "group_id INT NOT NULL, " +
          "group_name VARCHAR(255) NOT NULL, " +
          "header_id INT NOT NULL, " +
          "header_name VARCHAR(255) NOT NULL, " +
          "title_id INT NOT NULL, " +
          "title_name VARCHAR(255) NOT NULL, " +
          "value VARCHAR(255) NOT NULL, " +
          "unit VARCHAR(255) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleTechSpec1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "StyleEditorial";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "description VARCHAR(255) NOT NULL, " +
          "value TEXT NOT NULL, " +
          "mime_type VARCHAR(255) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleEditorial1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "StyleStandard";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "header_id INT NOT NULL, " +
          "header_name VARCHAR(255) NOT NULL, " +
          "description TEXT NOT NULL, " +
          "installed INT NOT NULL DEFAULT 0, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleStandard1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "StyleConsumerInfo";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "type_name VARCHAR(255) NOT NULL, " +
          "name VARCHAR(255) NOT NULL, " +
          "value TEXT NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleConsumerInfo1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "StyleReview";
      // zip and text may be NULL. stars and submitted have no default, so every insert must supply
      // them.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "zip VARCHAR(10), " +
          "stars INTEGER NOT NULL, " +
          "text TEXT, " +
          "submitted INTEGER NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleReview1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "ChromeYear";
      // No index, since year is the only data column.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "year VARCHAR(10) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
    }

    {
      final String DATABASE_TABLE = "ChromeDivision";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "division_id INT UNSIGNED NOT NULL, " +
          "year VARCHAR(10) NOT NULL, " +
          "name VARCHAR(255) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      // Indexed on year only, so selections by division_id scan the whole table.
      mDb.execSQL("CREATE INDEX IF NOT EXISTS ChromeDivision2 ON " + DATABASE_TABLE + " (year)");
    }

    {
      final String DATABASE_TABLE = "ChromeModel";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "model_id INT UNSIGNED NOT NULL, " +
          "division_id INT NOT NULL, " +
          "year VARCHAR(10) NOT NULL, " +
          "name VARCHAR(255) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS ChromeModel1 ON " + DATABASE_TABLE + " (model_id)");
      // The composite index serves selections on division_id alone or on division_id together with
      // year, but not on year alone.
      mDb.execSQL("CREATE INDEX IF NOT EXISTS ChromeModel2 ON " + DATABASE_TABLE + " (division_id, year)");
    }

    {
      final String DATABASE_TABLE = "StyleImageCache";
      // image is a nullable BLOB, so a row may exist for a style with no bytes stored yet.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "image BLOB, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleImageCache1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "SavedCar";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS SavedCar1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "SavedCarOption";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "option_code VARCHAR(255) NOT NULL, " +
          "msrp DECIMAL(10,2) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS SavedCarOption1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "StyleOption";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "option_code VARCHAR(255) NOT NULL, " +
          "header_id INT UNSIGNED NOT NULL, " +
          "header_name VARCHAR(255) NOT NULL, " +
          "description TEXT NOT NULL, " +
          "msrp DECIMAL(10,2) NOT NULL, " +
          "type_filter VARCHAR(255) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleOption1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "Comparison";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style1_id INT UNSIGNED NOT NULL, " +
          "style2_id INT UNSIGNED NOT NULL, " +
          "type VARCHAR(255) NOT NULL, " +
          "description TEXT NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      // One index on the style pair, matching lookups that give both style ids.
      mDb.execSQL("CREATE INDEX IF NOT EXISTS Comparison1 ON " + DATABASE_TABLE + " (style1_id, style2_id)");
    }

    {
      final String DATABASE_TABLE = "Dealer";
      // lat and lon are declared DECIMAL(10,6), but SQLite does not enforce that precision, so
      // stored values are not rounded to six places.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "dealer_id VARCHAR(255) NOT NULL, " +
          "dealer_db_id VARCHAR(255) NOT NULL, " +
          "name VARCHAR(255) NOT NULL, " +
          "street TEXT NOT NULL, " +
          "hours TEXT NOT NULL, " +
          "city VARCHAR(255) NOT NULL, " +
          "state VARCHAR(255) NOT NULL, " +
          "zip VARCHAR(255) NOT NULL, " +
          "country VARCHAR(255) NOT NULL, " +
          "phone VARCHAR(255) NOT NULL, " +
          "email TEXT NOT NULL, " +
          "make VARCHAR(255) NOT NULL, " +
          "barcode INT NOT NULL DEFAULT 0, " +
          "lat DECIMAL(10,6) NOT NULL, " +
          "lon DECIMAL(10,6) NOT NULL, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS Dealer1 ON " + DATABASE_TABLE + " (dealer_id)");
    }

    {
      final String DATABASE_TABLE = "InventoryCar";
      // Identity columns are NOT NULL, while every price column and style_id may be NULL.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "dealer_id VARCHAR(255) NOT NULL, " +
          "vin VARCHAR(50) NOT NULL, " +
          "year VARCHAR(255) NOT NULL, " +
          "make VARCHAR(255) NOT NULL, " +
          "model VARCHAR(255) NOT NULL, " +
          "trim VARCHAR(255) NOT NULL, " +
          "msrp DECIMAL(10,2), " +
          "invoice DECIMAL(10,2), " +
          "style_id INT, " +
          "stock_type VARCHAR(255) NOT NULL, " +
          "am_price DECIMAL(10,2), " +
          "internet_price DECIMAL(10,2), " +
          "retail_price DECIMAL(10,2), " +
          "aa_price DECIMAL(10,2), " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS InventoryCar1 ON " + DATABASE_TABLE + " (vin)");
    }

    {
      final String DATABASE_TABLE = "StyleColor";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "style_id INT UNSIGNED NOT NULL, " +
          "name TEXT, " +
          "image_medium_url TEXT, " +
          "image_large_url TEXT, " +
          "color INT, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
          ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS StyleColor1 ON " + DATABASE_TABLE + " (style_id)");
    }

    {
      final String DATABASE_TABLE = "Expert";
      // Only modified has a NOT NULL constraint, so an Expert row may omit every other field.
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "expert_id TEXT, " +
          "name TEXT, " +
          "phone TEXT, " +
          "email TEXT, " +
          "description TEXT, " +
          "gender TEXT, " +
          "online INT, " +
          "image_medium_url TEXT, " +
          "image_large_url TEXT, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
      ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS Expert1 ON " + DATABASE_TABLE + " (expert_id)");
    }

    {
      final String DATABASE_TABLE = "Promotion";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "vin VARCHAR(50) NOT NULL, " +
          "zip VARCHAR(10) NOT NULL DEFAULT '', " +
          "total_cash DECIMAL(10,2), " +
          "total_cash_group TEXT, " +
          "bonus_cash DECIMAL(10,2), " +
          "bonus_cash_group TEXT, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
      ")";
      mDb.execSQL(CREATE_DB);
      // Indexed on the (vin, zip) pair that a promotion row is looked up by.
      mDb.execSQL("CREATE INDEX IF NOT EXISTS Promotion1 ON " + DATABASE_TABLE + " (vin, zip)");
    }

    {
      final String DATABASE_TABLE = "PromotionOffer";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "promotion_id INTEGER NOT NULL, " +
          "time TEXT, " +
          "value TEXT, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
      ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS PromotionOffer1 ON " + DATABASE_TABLE + " (promotion_id)");
    }

    {
      final String DATABASE_TABLE = "PromotionSpecial";
      final String CREATE_DB = 
          "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
          "promotion_id INTEGER NOT NULL, " +
          "text TEXT, " +
          "modified INTEGER NOT NULL DEFAULT 0" +
      ")";
      mDb.execSQL(CREATE_DB);
      mDb.execSQL("CREATE INDEX IF NOT EXISTS PromotionSpecial1 ON " + DATABASE_TABLE + " (promotion_id)");
    }
  }
  
  /**
   * Scanned in order by upgradeDatabase, which matches only the from-version, so the first step
   * listed for a given from-version is the only one ever used.
   */
  private DatabaseUpgrader upgraders[] =
  {
   new DatabaseUpgrader()
   {
     @Override public int getFromVersion() { return 1; }
     @Override public int getToVersion() { return 2; }

     @Override public void upgrade()
     {
       {
         final String DATABASE_TABLE = "UsedCar";
         // _id INTEGER PRIMARY KEY makes _id an alias of the rowid, so SQLite fills it
         // automatically when an insert leaves it out.
         final String CREATE_DB = 
             "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
             "_id INTEGER PRIMARY KEY, " +
             "car_description TEXT, " +
             "color_ext TEXT, " +
             "color_int TEXT, " +
             "engine TEXT, " +
             "images_urls TEXT, " +
             "make TEXT, " +
             "model TEXT, " +
             "stock_number TEXT, " +
             "trans TEXT, " +
             "trim TEXT, " +
             "vin TEXT, " +
             "year TEXT, " +
             "carfax_report TEXT, " +
             "style_id INT UNSIGNED NOT NULL, " +
             "miles INT UNSIGNED NOT NULL, " +
             "price INT UNSIGNED NOT NULL" +
             " )";
         mDb.execSQL(CREATE_DB);
         mDb.execSQL("CREATE INDEX IF NOT EXISTS UsedCar1 ON " + DATABASE_TABLE + " (make)");
       }

       {
         final String DATABASE_TABLE = "UsedModel";
         final String CREATE_DB = 
             "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( " +
             "model_id INT UNSIGNED NOT NULL, " +
             "division_id INT NOT NULL, " +
             "year VARCHAR(100) NOT NULL, " +
             "name VARCHAR(255) NOT NULL" +
             " )";
         mDb.execSQL(CREATE_DB);
         mDb.execSQL("CREATE INDEX IF NOT EXISTS UsedModel1 ON " + DATABASE_TABLE + " (division_id)");
       }

       // fill the used models table in the background
       Thread addModelsThread = new Thread()
       {
         @Override
         public void run()
         {
           addUsedModels();
         }
       };
       // Stored in mAddModelsThread so close can join it. upgrade returns before the fill ends,
       // and the fill's rows are committed together only when addUsedModels reaches
       // setTransactionSuccessful.
       addModelsThread.setPriority(Thread.MIN_PRIORITY);
       mAddModelsThread = addModelsThread;
       addModelsThread.start();
     }
   },
  };

  // each line of the raw resource holds model_id|year|name|division_id records
  private void addUsedModels()
  {
    InputStream in = mCtx.getResources().openRawResource(R.raw.models_all);
    try
    {
      BufferedReader rd = new BufferedReader(new InputStreamReader(in));
      String line;
      // All rows go in one transaction. If a line ends mid-record, the next nextToken throws
      // NoSuchElementException, the catch skips setTransactionSuccessful, and endTransaction rolls
      // back every row loaded so far. Example: "1|a|b|5|2|c|d|6" inserts two rows, while a line
      // "1|a|b" aborts the whole load.
      mDb.beginTransaction();
      try
      {
        while ( (line = rd.readLine()) != null)
        {
          StringTokenizer st = new StringTokenizer(line, "|");
          while ( st.hasMoreTokens() )
          {
            ContentValues cv = new ContentValues();
            // Every value is stored as a string. The integer affinity of model_id and division_id
            // converts numeric text to integers on insert.
            cv.put("model_id", st.nextToken());
            cv.put("year", st.nextToken());
            cv.put("name", st.nextToken());
            cv.put("division_id", st.nextToken());
            mDb.insert("UsedModel", null, cv);
          }
        }
        mDb.setTransactionSuccessful();
      }
      catch (Exception e1)
      {
      }
      finally
      {
        mDb.endTransaction();
      }
      // Closing the reader also closes the raw resource stream it wraps.
      rd.close();
    }
    catch (IOException e)
    {
    }
  }
  
  /**
   * Runs the step whose from-version matches, then recurses from that step's to-version until
   * toVersion is reached or no step matches. Example: (1, 2) runs the 1-to-2 step, then calls (2,
   * 2), which returns at once. An exception from a step is caught, and the chain still moves on to
   * the next version.
   */
  private synchronized void upgradeDatabase(int fromVersion, int toVersion)
  {
    if ( fromVersion < toVersion )
    {
      msDatabaseUpgradeInProcess = true;

      for (int i = 0; i < upgraders.length; ++i)
      {
        if ( upgraders[i].getFromVersion() == fromVersion )
        {
          try
          {
            upgraders[i].upgrade();
          }
          catch(Exception e)
          {
          }
          
          upgradeDatabase(upgraders[i].getToVersion(), toVersion);
          break;
        }
      }

      // Cleared even when no upgrader matched, because the loop simply ends.
      msDatabaseUpgradeInProcess = false;
    }
  }
}

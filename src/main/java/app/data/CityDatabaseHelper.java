/*
 * Holds a Context, a database field and an index field, which the constructor leaves null; COLUMNS
 * gives the column names at the positions marked 0 to 7.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CityDatabaseHelper {

    public Context context;
    public SQLiteDatabase cityDatabase;
    public WorldCitiesDb cityIndex;
    /**
     * Callers that read columns by index rely on this order, so a new name must be added at the
     * end.
     */
    public final String[] COLUMNS = {
            "id",            //0
            "name",          //1
            "country_code",  //2
            "latitude",      //3
            "longitude",     //4
            "timezone",      //5
            "country",       //6
            "state"          //7
    };


    public CityDatabaseHelper(Context context){
        this.context = context;
    }

}

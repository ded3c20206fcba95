/*
 * Base for the app's serializable data types, adding a copy method that round-trips the object
 * through Java serialization in a file under the app's private files directory.
 */
package com.cytario.accela.datastructures;

import android.content.Context;

import com.cytario.accelabox.utilities.UsefulMethods;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class AccelaDataStructure implements Serializable{

    public Object clone(Context context) {
        // Deep copy by serializing to a temporary file and reading it back
        try {
            // The UUID gives each call its own temporary file.
            String aRandom = UUID.randomUUID().toString();
            String aPath = context.getFilesDir().getAbsolutePath() + "/temp" + aRandom + ".bin";

            UsefulMethods.serialize(this,aPath);
            Object result = UsefulMethods.deSerializeObject(aPath);

            File fileRecord = new File(aPath);
            if (fileRecord.exists()) {
                fileRecord.delete();
            }

            return result;

        } catch (Exception e) {
            // Any failure returns null rather than a copy.
            return null;
        }
    }
}

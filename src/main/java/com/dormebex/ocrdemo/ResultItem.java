/*
 * Holds one row of recognition output shown by ResultAdapter: a key, two label/value pairs and an
 * optional image.
 */
package com.dormebex.ocrdemo;

import android.graphics.Bitmap;

public class ResultItem {
    public String key;
    public String value1;
    public String value2;
    public String field1;
    public String field2;
    public Bitmap bitmap;
    public ResultItem(){

    }
    /**
     * Each '^' in the labels and values becomes a line break, while the key is kept as given; a
     * null label or value throws NullPointerException.
     */
    public ResultItem(String k, String f1, String v1, String f2,  String v2, Bitmap bitmap) {
        key = k;
        value1 = v1.replace("^","\n");
        value2 = v2.replace("^","\n");

        field1 = f1.replace("^","\n");
        field2 = f2.replace("^","\n");
        this.bitmap = bitmap;
    }
}

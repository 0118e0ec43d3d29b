/*
 * Robolectric tests for ResultActivity's list. showResult puts a JSON string into
 * MainActivity.g_result_string, builds the activity and returns its result list. One test checks
 * row order, the merging of a key shared across sections and a Base64 image row. The other checks
 * that unparsable JSON gives no rows.
 */
package com.dormebex.ocrdemo

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    private fun showResult(json: String): ListView {
        MainActivity.g_result_string = json
        val activity = Robolectric.buildActivity(ResultActivity::class.java).setup().get()
        return activity.findViewById(R.id.result_list)
    }

    @Test
    fun listsRowsInDisplayOrderAndMergesSharedKeys() {
        val png = ByteArrayOutputStream()
        // Encodes a 2x2 PNG in Base64 as the portrait, giving the image row something it can
        // decode into a bitmap.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val image = Base64.getEncoder().encodeToString(png.toByteArray())
        val list = showResult("""{"score":90,"ocr":{"name":"JOHN","number":"123"},
            |"mrz":{"expiry":"2030","name":"JOHN X"},"org":{"issuer":"STATE"},
            |"documentName":"Passport","countryName":"Utopia","image":{"portrait":"$image"}}""".trimMargin())

        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        // name appears in both ocr and mrz but yields one row, so seven distinct keys give seven
        // rows; score gets no row.
        assertEquals(listOf("name", "number", "expiry", "issuer", "documentName", "countryName", "portrait"),
            rows.map { text(it, R.id.txt_key) })
        // The merged row shows each section beside its value: ocr with JOHN in the first pair, mrz
        // with JOHN X in the second.
        assertEquals(listOf("ocr", "JOHN", "mrz", "JOHN X"),
            listOf(R.id.txt_field1, R.id.txt_value1, R.id.txt_field2, R.id.txt_value2).map { text(rows[0], it) })
        assertEquals("mrz", text(rows[2], R.id.txt_field1))
        assertEquals("Passport", text(rows[4], R.id.txt_value1))
        val imageView = rows[6].findViewById<ImageView>(R.id.img_result)
        assertEquals(View.VISIBLE, imageView.visibility)
        assertNotNull((imageView.drawable as BitmapDrawable).bitmap)
        // Rows without an image hide the ImageView.
        assertEquals(View.GONE, rows[5].findViewById<ImageView>(R.id.img_result).visibility)
    }

    @Test
    fun malformedResultGivesEmptyList() {
        assertEquals(0, showResult("{not json").adapter.count)
    }
}

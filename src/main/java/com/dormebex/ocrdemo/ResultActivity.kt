/*
 * Parses a JSON OCR result that is handed over through a static field and shows it as rows in a
 * ListView. onCreate first scans the top-level keys to find the document name, the country name
 * and one secondary object. It then reads the "ocr", secondary, "org" and "image" entries. Rows
 * are built in a fixed order: ocr fields, secondary fields merged into matching ocr rows by key,
 * org fields, document name, country name, then decoded images. The whole list is handed to
 * ResultAdapter at the end.
 */
package com.dormebex.ocrdemo

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import java.util.Base64
import org.json.JSONObject

class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // The result JSON must be stored in MainActivity.g_result_string before this activity
        // starts; if it is not, reading it throws and onCreate fails before any list is shown.
        val resultString = MainActivity.g_result_string
        // The ocr, org and image names are fixed. The other three start empty and are filled only
        // when the key scan finds them, so the isEmpty checks below skip any section whose key was
        // not found.
        val ttv_ocr_field_name = "ocr"
        val ttv_org_field_name = "org"
        val ttv_image_field_name = "image"
        var ttv_document_field_name = ""
        var ttv_country_field_name = ""
        var ttv_hidden_field_name = ""
        val resultItemsList = ArrayList<ResultItem>()
        // Any failure inside, such as a cast on a value of the wrong JSON type, jumps to the outer
        // catch and skips every later step. Rows already added stay in the list and are still
        // shown.
        try {
            val jsonObject = JSONObject(resultString)
            val keysIterator = jsonObject.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                // A listed key hits continue, which moves straight to the next key, so these known
                // sections can never become the secondary object.
                when (key) {
                    "avaliableNextPage" -> continue
                    "nation" -> continue
                    "ocr" -> continue
                    "org" -> continue
                    "image" -> continue
                    "score" -> continue
                    "position" -> continue
                }
                // When several unlisted keys exist, each one overwrites the previous, so the last
                // key iterated becomes the secondary object.
                if (key == "documentName") {
                    ttv_document_field_name = key
                } else if (key == "countryName") {
                    ttv_country_field_name = key
                } else {
                    // Any other key names the secondary result object
                    ttv_hidden_field_name = key
                }
            }
            //////////////////////////////////////////// ocr /////////////////////////////////////////////////
            var ocrJsonObject: JSONObject? = null
            if (!ttv_ocr_field_name.isEmpty()) {
                if (jsonObject.has(ttv_ocr_field_name)) {
                    // Here "ocr" must hold a JSON object; any other type throws
                    // ClassCastException, which ends all parsing.
                    ocrJsonObject = jsonObject[ttv_ocr_field_name] as JSONObject
                }
            }
            //////////////////////////////////////////// Field1 ////////////////////////////////////////////
            var field1JsonObject: JSONObject? = null
            if (!ttv_hidden_field_name.isEmpty()) {
                if (jsonObject.has(ttv_hidden_field_name)) {
                    field1JsonObject = jsonObject[ttv_hidden_field_name] as JSONObject
                }
            }
            //////////////////////////////////////////// document /////////////////////////////////////////////////
            var documentName: String? = null
            if (!ttv_document_field_name.isEmpty()) {
                if (jsonObject.has(ttv_document_field_name)) {
                    // documentName and countryName must be JSON strings. A number or object here
                    // fails the cast.
                    documentName = jsonObject[ttv_document_field_name] as String
                }
            }

            //////////////////////////////////////////// countryName /////////////////////////////////////////////////
            var countryName: String? = null
            if (!ttv_country_field_name.isEmpty()) {
                if (jsonObject.has(ttv_country_field_name)) {
                    countryName = jsonObject[ttv_country_field_name] as String
                }
            }
            var resultItem: ResultItem
            if (ocrJsonObject != null) {
                val keysIterator_ocr = ocrJsonObject.keys()
                while (keysIterator_ocr.hasNext()) {
                    val key_jsonobj = keysIterator_ocr.next()
                    // toString turns nested objects, numbers and booleans into their JSON text, so
                    // every stored value is a string.
                    val json_string = ocrJsonObject[key_jsonobj].toString()
                    // Each ocr row starts with "ocr" as its source, the value as text and no
                    // bitmap.
                    resultItem = ResultItem(
                        key_jsonobj,
                        ttv_ocr_field_name,
                        json_string,
                        "",
                        "",
                        null
                    )
                    resultItemsList.add(resultItem)
                }
            }
            // This must run after the ocr rows are added, because it merges into them by key.
            // Org rows are added later, so they are never merged.
            if (field1JsonObject != null) {
                val keysIterator_field1 = field1JsonObject.keys()
                while (keysIterator_field1.hasNext()) {
                    val key = keysIterator_field1.next()
                    val value = field1JsonObject[key].toString()
                    var keyExist = false
                    var index = 0
                    // Example: ocr {"name":"A"} with secondary "mrz": {"name":"B","dob":"1"} gives
                    // one "name" row that keeps value "A" and gains value2 "B" and field2 "mrz".
                    // It also gives a new "dob" row with source "mrz" and value "1". Because of
                    // the break, only the first row with a matching key is updated.
                    for (tmpobj in resultItemsList) {
                        if (tmpobj.key == key) {
                            tmpobj.value2 = value
                            tmpobj.field2 = ttv_hidden_field_name
                            resultItemsList[index] = tmpobj
                            keyExist = true
                            break
                        }
                        index++
                    }
                    if (!keyExist) {
                        resultItem = ResultItem(key, ttv_hidden_field_name, value, "", "", null)
                        resultItemsList.add(resultItem)
                    }
                }
            }
            //////////////////////////////////////////// Org /////////////////////////////////////////////////
            var orgJsonObject: JSONObject? = null
            if (!ttv_org_field_name.isEmpty()) {
                if (jsonObject.has(ttv_org_field_name)) {
                    orgJsonObject = jsonObject[ttv_org_field_name] as JSONObject
                }
            }
            if (orgJsonObject != null) {
                val keysIterator_org = orgJsonObject.keys()
                while (keysIterator_org.hasNext()) {
                    val key_jsonobj = keysIterator_org.next()
                    // Org rows are appended even when their key matches an earlier row, so the
                    // same key can appear twice in the list.
                    val json_string = orgJsonObject[key_jsonobj].toString()
                    resultItem = ResultItem(
                        key_jsonobj,
                        ttv_org_field_name,
                        json_string,
                        "",
                        "",
                        null
                    )
                    resultItemsList.add(resultItem)
                }
            }
            //////////////////////////////////////////// Image /////////////////////////////////////////////////
            var imageJsonObject: JSONObject? = null
            if (!ttv_image_field_name.isEmpty()) {
                if (jsonObject.has(ttv_image_field_name)) {
                    imageJsonObject = jsonObject[ttv_image_field_name] as JSONObject
                }
            }

            /* document, country, image */
            if (documentName != null) {
                // The document row uses the key text "documentName" as both its label and its
                // source, and the name itself becomes the value. The country row below follows the
                // same pattern.
                resultItem =
                    ResultItem(
                        ttv_document_field_name,
                        ttv_document_field_name,
                        documentName,
                        "",
                        "",
                        null
                    )
                resultItemsList.add(resultItem)
            }
            if (countryName != null) {
                resultItem = ResultItem(
                    ttv_country_field_name,
                    ttv_country_field_name,
                    countryName,
                    "",
                    "",
                    null
                )
                resultItemsList.add(resultItem)
            }
            if (imageJsonObject != null) {
                val keysIterator_image = imageJsonObject.keys()
                while (keysIterator_image.hasNext()) {
                    val key_jsonObj = keysIterator_image.next()
                    val json_tmpobj = imageJsonObject[key_jsonObj].toString()
                    // Base64 decoding sits outside the inner try. Malformed Base64 therefore
                    // throws to the outer catch and stops processing of the remaining images.
                    val bytes = Base64.getDecoder().decode(json_tmpobj)
                    try {
                        // Image rows carry only the image key and the bitmap; all text parts are
                        // empty strings. BitmapFactory returns null rather than throwing for bytes
                        // it cannot decode, so such an entry still gets a row.
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        resultItem = ResultItem(key_jsonObj, "", "", "", "", bitmap)
                        resultItemsList.add(resultItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs even after a parse failure, so an empty or partial list is shown rather than
        // nothing.
        val resultAdapter = ResultAdapter(this, resultItemsList)
        val resultList = findViewById<ListView>(R.id.result_list)
        resultList.adapter = resultAdapter
    }
}

/*
 * Sends a Cordova plugin call's print job to a paired Bluetooth thermal printer through the
 * Printooth library. On construction it reports pairing status. It then turns a JSON array of text
 * and image entries into printables and prints them. The Printing instance taken from Printooth
 * gets a PrintingCallback that sets or clears DronaHQ.isPrinting and answers the callbackContext
 * field, so a job's outcome reaches the caller that last started printing. Pairing goes through
 * ScanningActivity with request code 115, and a companion helper turns a picked image's content
 * URI into a file path.
 */
package org.apache.cordova.thermalprinter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import com.cysaro.cordova.dronahq.DronaHQ
import com.mazenrashed.printooth.ui.ScanningActivity

import com.mazenrashed.printooth.Printooth
import com.mazenrashed.printooth.data.printable.Printable
import com.mazenrashed.printooth.data.printable.ImagePrintable
import com.mazenrashed.printooth.data.printable.TextPrintable
import com.mazenrashed.printooth.data.printer.DefaultPrinter
import com.mazenrashed.printooth.utilities.Printing
import com.mazenrashed.printooth.utilities.PrintingCallback

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

import kotlin.math.min

import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ThermalPrinter(private var context: Context, private var callbackContext: CallbackContext) {
    /**
     * Stays null when no printer was paired at construction; printWithThermalPrinter fetches it
     * later once pairing exists.
     */
    private var printing: Printing? = null

    /**
     * Answers the constructor's callback right away with one of three results: busy (error_code
     * 1), success naming the paired printer, or not paired (error_code 0).
     */
    init {
        if (Printooth.hasPairedPrinter()) {
            printing = Printooth.printer()
        }
        // Attaches the callback only if printing was set just above; with no paired printer the
        // safe call does nothing.
        initListener()
        if (Printooth.hasPairedPrinter()) {
            // DronaHQ.isPrinting is a flag outside this class, so a job started through another
            // instance also reports as busy here.
            if (DronaHQ.isPrinting) {
                val jsonObject = JSONObject()
                jsonObject.put("error_code", 1);
                jsonObject.put("error_message", "Printer is busy")
                callbackContext.error(jsonObject)
            } else
                callbackContext.success("Paired with ${Printooth.getPairedPrinter()?.name}")
        } else {
            val jsonObject = JSONObject()
            jsonObject.put("error_code", 0);
            jsonObject.put("error_message", "Printer is not connected or paired")
            callbackContext.error(jsonObject)
        }
    }

    fun unPairThermalPrinter(callbackContext: CallbackContext) {
        if (Printooth.hasPairedPrinter()) {
            // The name is read before removal, because after removeCurrentPrinter there is no
            // paired printer to ask; a null printer gives the text "null".
            val deviceName = Printooth.getPairedPrinter()?.name.toString()
            Printooth.removeCurrentPrinter()
            callbackContext.success("Device $deviceName unpaired successfully")
        } else callbackContext.error("No device to unpair")
    }

    /**
     * The context must be an Activity or the cast throws; the scan result comes back to that
     * Activity's onActivityResult with request code 115.
     */
    fun scanAndPair(context: Context) {
        (context as Activity).startActivityForResult(Intent(context, ScanningActivity::class.java), 115)
    }

    private fun initListener() {
        // Each callback reads the callbackContext property when it fires, not when it is attached,
        // so reassigning that property redirects later results.
        printing?.printingCallback = object : PrintingCallback {

            // Connecting and a sent order both mark the printer busy; every failure path and the
            // final disconnect clear the flag.
            override fun connectingWithPrinter() {
                DronaHQ.isPrinting = true
                Log.d("ddd printer", "connectingWithPrinter")
            }

            override fun printingOrderSentSuccessfully() {
                DronaHQ.isPrinting = true
                Log.d("ddd printer", "printingOrderSentSuccessfully")
            }

            override fun connectionFailed(error: String) {
                DronaHQ.isPrinting = false
                callbackContext.error("Failed to connect printer")
                Log.d("ddd printer", "connectionFailed")
            }

            override fun onError(error: String) {
                DronaHQ.isPrinting = false
                callbackContext.error(error)
            }

            override fun onMessage(message: String) {
                DronaHQ.isPrinting = false
                callbackContext.error(message)
            }

            // A completed job ends with a disconnect, which is the only callback that reports
            // success.
            override fun disconnected() {
                DronaHQ.isPrinting = false
                callbackContext.success("Printing done")
            }

        }
    }

    @Throws(JSONException::class)
    fun printWithThermalPrinter(context: Context, args: JSONArray, callbackContext: CallbackContext) {

        // With no paired printer, the scan screen is opened instead of printing, and this call's
        // callbackContext gets no answer.
        if (!Printooth.hasPairedPrinter()) {
            (context as Activity).startActivityForResult(Intent(context, ScanningActivity::class.java), 115)
        } else {
            if (DronaHQ.isPrinting) {
                val jsonObject = JSONObject()
                jsonObject.put("error_code", 1);
                jsonObject.put("error_message", "Printer is busy")
                callbackContext.error(jsonObject)
            } else {
                // The flag is set before the printables are built, so a second call made meanwhile
                // is refused as busy.
                DronaHQ.isPrinting = true
                val printables = ArrayList<Printable>()
                var type: String
                var data: String
                var left: String
                var right: String
                var textSize: Int
                var align: Int
                var isBold: Int
                var isUnderline: Int
                var newLine: Int
                // Each element is an object whose missing fields fall back to optString's empty
                // string or optInt's 0, so an entry with no fields prints empty normal-size
                // left-aligned text.
                for (i in 0 until args.length()) {
                    val recObj = args.optJSONObject(i)
                    type = recObj.optString("type")
                    data = recObj.optString("data")
                    left = recObj.optString("left")
                    right = recObj.optString("right")
                    textSize = recObj.optInt("size")
                    align = recObj.optInt("align")
                    isBold = recObj.optInt("bold")
                    isUnderline = recObj.optInt("underline")
                    newLine = recObj.optInt("lineSpacing")

                    // A non-empty left or right replaces data with one padded two-column line,
                    // which only lines up when printed flush left without underline; that is why
                    // align and underline are forced to 0.
                    if ((!TextUtils.isEmpty(left)) || (!TextUtils.isEmpty(right))) {
                        data = fnProcessLeftRightAlignText(left, right, textSize)
                        align = 0
                        isUnderline = 0
                    }

                    // For images, data is a file path, and size picks the bounding box: 0 gives 60
                    // px, 1 gives 120 px, 2 gives 240 px, and any other value gives 120 px. An
                    // unreadable file yields null and the entry is skipped.
                    if (type == "image") {
                        val bitmap = getBitmap(data)
                        bitmap?.let {
                            isImageLarge(it.width, it.height)
                            val image = when (textSize) {
                                0 -> scaleDown(bitmap, 60f, true)
                                1 -> scaleDown(bitmap, 120f, true)
                                2 -> scaleDown(bitmap, 240f, true)
                                else -> scaleDown(bitmap, 120f, true)
                            }

                            image?.let {
                                printables.add(getCustomPrintableImage(it, align, 1).build())
                            }
                        }
                    } else {
                        printables.add(getCustomPrintableText(data, textSize, align, isBold, isUnderline, newLine, 1).build())
                    }
                }

                // A printer paired after construction leaves printing null, so it is fetched here
                // and the listener attached before printing.
                if (printing == null && Printooth.hasPairedPrinter()) {
                    printing = Printooth.printer()
                    initListener()
                    callbackContext.success("Printing request sent to printer")
                }
                if (printing != null && Printooth.hasPairedPrinter()) {
                    // Points the listener's replies at this call's callback before the job starts.
                    this.callbackContext = callbackContext
                    printing?.print(printables)
                } else {
                    val jsonObject = JSONObject()
                    jsonObject.put("error_code", 0);
                    jsonObject.put("error_message", "Printer is not connected or paired")
                    callbackContext.error(jsonObject)
                }
            }
        }
    }

    /**
     * Builds one line of width maxLen by putting spaces between left and right. With font 0 (32
     * columns), "Total" and "9.99" get 23 spaces between them, giving 32 characters; if the two
     * together reach maxLen, they are joined by a single space.
     */
    private fun getLeftRight(left: String, right: String, fontSize: Int): String {

        // characters per line for the selected font size
        val maxLen = when (fontSize) {
            0 -> 32
            1 -> 16
            2 -> 10
            else -> 32
        }
        var text = "$left $right"
        val len = left.length + right.length
        if (len < maxLen) {
            val spaces = CharArray(maxLen - (left.length + right.length))
            text = left + String(spaces).replace("\u0000", " ") + right
        }
        return text
    }


    /**
     * Splits the line width minus a 4-space gutter into two columns and cuts over-long text to fit
     * with "...".
     */
    private fun fnProcessLeftRightAlignText(leftText: String, rightText: String, fontSize: Int): String {

        // characters per line for the selected font size
        var maxTextLen = when (fontSize) {
            0 -> 32
            1 -> 16
            2 -> 10
            else -> 32
        }
        // For font 1: 16 − 4 = 12, so each column is 6 wide. "Coffee Latte" becomes "Cof..." and
        // "4.50" becomes "  4.50", giving "Cof...      4.50" in 16 characters.
        maxTextLen -= 4
        val maxLen = maxTextLen / 2
        val maxRightLen = maxTextLen - maxLen
        var newLeftText: String
        var newRightText: String
        // For font 2 each column is only 3 wide, so any longer text becomes just "...".
        if (leftText.length > maxLen) newLeftText = leftText.substring(0, (maxLen - 3)) + "..."
        else {
            val spaces = CharArray(maxLen - leftText.length)
            newLeftText = leftText + String(spaces).replace("\u0000", " ")
        }
        if (rightText.length > maxRightLen) newRightText = rightText.substring(0, (maxRightLen - 3)) + "..."
        else {
            val spaces = CharArray(maxLen - rightText.length)
            newRightText = String(spaces).replace("\u0000", " ") + rightText
        }

        return "$newLeftText    $newRightText"
    }

    /**
     * Maps the numeric codes to Printooth constants, and any unknown code falls back to the first
     * option. charSize sets the blank lines after the text, and every caller passes 1.
     */
    private fun getCustomPrintableText(text: String, textSize: Int, alignPosition: Int, isBold: Int, isUnderLine: Int, newLine: Int, charSize: Int): TextPrintable.Builder {
        val printableText = TextPrintable.Builder()
        printableText.setText(text)
        printableText.setNewLinesAfter(charSize)
        when (textSize) {
            0 -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_NORMAL)
            1 -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_MEDIUM)
            2 -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_LARGE)
            else -> printableText.setFontSize(DefaultPrinter.FONT_SIZE_NORMAL)
        }

        when (alignPosition) {
            0 -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
            1 -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
            2 -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_RIGHT)
            else -> printableText.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
        }

        when (isBold) {
            0 -> printableText.setEmphasizedMode(DefaultPrinter.EMPHASIZED_MODE_NORMAL)
            1 -> printableText.setEmphasizedMode(DefaultPrinter.EMPHASIZED_MODE_BOLD)
            else -> printableText.setEmphasizedMode(DefaultPrinter.EMPHASIZED_MODE_NORMAL)
        }

        when (isUnderLine) {
            0 -> printableText.setUnderlined(DefaultPrinter.UNDERLINED_MODE_OFF)
            1 -> printableText.setUnderlined(DefaultPrinter.UNDERLINED_MODE_ON)
            else -> printableText.setUnderlined(DefaultPrinter.UNDERLINED_MODE_OFF)
        }

        // lineSpacing codes 0 to 3 select spacing 0, 30, 60 or 90; any other value gives 0.
        when (newLine) {
            0 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_0)
            1 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_30)
            2 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_60)
            3 -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_90)
            else -> printableText.setLineSpacing(DefaultPrinter.LINE_SPACING_0)
        }
        return printableText
    }

    /**
     * Images take only alignment and trailing new lines; size was already applied by scaling the
     * bitmap.
     */
    private fun getCustomPrintableImage(bitmap: Bitmap, alignPosition: Int, charSize: Int): ImagePrintable.Builder {
        val printableImage = ImagePrintable.Builder(bitmap)
        printableImage.setNewLinesAfter(charSize)

        when (alignPosition) {
            0 -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
            1 -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_CENTER)
            2 -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_RIGHT)
            else -> printableImage.setAlignment(DefaultPrinter.ALIGNMENT_LEFT)
        }
        return printableImage
    }

    private fun getBitmap(path: String): Bitmap? {
        // Any failure, such as a missing or unreadable file, is logged and turned into null, which
        // the caller skips; use closes the stream either way.
        return try {
            val f = File(path)
            val o2 = BitmapFactory.Options()
            o2.outWidth = 150
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888
            FileInputStream(f).use { BitmapFactory.decodeStream(it, null, o2) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    // flags images whose byte width or pixel height needs more than two hex digits
    private fun isImageLarge(width: Int, height: Int): Boolean {
        var big = false
        var dc = width
        // Width is rounded up to whole bytes of 8 pixels: 2040 px is 255 bytes ("ff"), while 2041
        // px is 256 bytes ("100") and is flagged. Any height above 255 is flagged too.
        val dc2 = if (dc % 8 == 0) dc / 8 else dc / 8 + 1
        var hexaDecimal: String = Integer.toHexString(dc2)
        if (hexaDecimal.length > 2) {
            Log.e("decodeBitmap error", " width is too large")
            big = true
        }
        dc = height
        hexaDecimal = Integer.toHexString(dc)
        if (hexaDecimal.length > 2) {
            Log.e("decodeBitmap error", " height is too large")
            big = true
        }
        return big
    }

    /**
     * Scales by the tighter of the two ratios so the image fits a maxImageSize square with its
     * aspect ratio kept. A 400×200 image with 120 gives ratio 0.3 and comes out 120×60; smaller
     * images are enlarged to fit.
     */
    fun scaleDown(realImage: Bitmap, maxImageSize: Float, filter: Boolean): Bitmap? {
        val ratio: Float = min(maxImageSize / realImage.width, maxImageSize / realImage.height)
        val width: Int = Math.round(ratio * realImage.width)
        val height: Int = Math.round(ratio * realImage.height)
        return Bitmap.createScaledBitmap(realImage, width, height, filter)
    }

    companion object {
        /**
         * Handles the image picker's result. The intent must carry a URI, or the !! throws before
         * the callback is answered.
         */
        fun processOnActivityResultForImage(context: Context, data: Intent, callbackContext: CallbackContext) {

            val uri = data.data
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            // Only the DATA column is requested, so the string returned is the image file path.
            val cursor = context.contentResolver.query(uri!!, projection, null, null, null)
            // Reads only the first row. A null cursor, or an empty one, makes the read below throw
            // instead of answering the callback.
            cursor?.moveToFirst()
            val column_index = cursor?.getColumnIndex(projection[0])
            val imgPath = cursor!!.getString(column_index!!)
            callbackContext.success(imgPath)
            cursor.close()
        }
    }
}

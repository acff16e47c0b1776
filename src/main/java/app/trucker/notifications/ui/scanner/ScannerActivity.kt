/*
 * Shows a full-screen camera barcode scanner limited to nine barcode formats, and sends each
 * decoded value to TransactionActivity marked as an automatic scan. The camera runs only while the
 * activity is in the foreground: it starts in onResume and stops in onPause.
 */
package app.trucker.notifications.ui.scanner

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.trucker.notifications.R
import app.trucker.notifications.ui.transactions.TransactionActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var mScannerView: ZXingScannerView? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Keeps the display awake while the camera waits for a code.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mScannerView = ZXingScannerView(this)
        // Only these formats are decoded; a format missing from this list, such as QR, is not
        // reported.
        val formats: MutableList<BarcodeFormat?> = mutableListOf(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION, BarcodeFormat.CODABAR, BarcodeFormat.ITF,
            BarcodeFormat.EAN_8, BarcodeFormat.EAN_13)
        mScannerView!!.setFormats(formats)
        setContentView(mScannerView)
    }

    override fun onResume() {
        super.onResume()
        // The handler is attached again before each camera start, because the camera is stopped in
        // onPause.
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()
    }

    override fun onPause() {
        super.onPause()
        mScannerView!!.stopCamera()
    }

    /**
     * Starts TransactionActivity without finishing this screen. Going back resumes the scanner
     * through onResume.
     */
    override fun handleResult(rawResult: Result?) {
        val i = Intent(applicationContext, TransactionActivity::class.java)
        i.putExtra("ticketnumber", rawResult!!.text)
        i.putExtra("data", "")
        i.putExtra("scantype", resources.getString(R.string.scanreqauto))
        startActivity(i)
    }
}

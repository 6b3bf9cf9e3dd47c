package com.quaveto;

import Config.ConstValue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a payee's QR code. There is no camera here: the user picks a picture holding the code (the
 * one "download QR" saves, for one) and ZXing reads it. "QRCODE_STRING,name,mobile,userid" opens
 * the wallet to pay that user; anything else, or a cancel, opens the wallet as before.
 */
public class QrScannerActivity extends AppCompatActivity {

    private static final int PICK_QR_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_QR_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent wallet = new Intent(this, WalletActivity.class);
        if (requestCode == PICK_QR_IMAGE && resultCode == RESULT_OK && data != null) {
            String[] fields = read(data.getData()).split(",");
            if (fields.length == 4 && fields[0].equals(ConstValue.QRCODE_STRING)) {
                wallet.putExtra("scan", "1");
                wallet.putExtra("name", fields[1]);
                wallet.putExtra("mobile", fields[2]);
                wallet.putExtra("user_id", fields[3]);
            }
        }
        startActivity(wallet);
        finish();
    }

    /** The text of the QR code in the picture, or "" when there is none. */
    private String read(Uri picture) {
        try {
            InputStream in = getContentResolver().openInputStream(picture);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return "";
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (IOException | ReaderException e) {
            return "";
        }
    }
}

/*
 * Decides which add-on products are licensed on this device by reading an encrypted license file
 * from external storage, but only when the companion package at version code 33 or later is
 * installed. The constructor does all the work once: it checks the installed version, reads and
 * decrypts the file, and parses the resulting XML into a private LicenseStruct. getLicenses and
 * getServer then only read that parsed state, so they reflect the file as it was at construction.
 * As a BroadcastReceiver it hands every broadcast to the EsafemeProReceiver given to the
 * constructor.
 */
package com.miverel.esafeme.browser.esafemepro;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miverel.esafeme.browser.main.MainActivity;
import com.miverel.esafeme.browser.utilities.AESCrypt;
import com.miverel.esafeme.browser.utilities.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EsafemePro extends BroadcastReceiver {
    private final static String TAG = MainActivity.class.getSimpleName();

    private final static String ESAFEME_PRO_PACKAGE = "com.miverel.esafemepro";
    /**
     * Minimum version code of the companion package. For example, an installed version code of 40
     * passes the check and 32 does not.
     */
    private final static int PRO_VERSION_CODE_COMPATIBLE_WITH_PLUGINS_NEO = 33;

    public static final String PRODUCT_NAME_LONEWORKER = "LoneWorker";
    public static final String PRODUCT_NAME_LAUNCHER = "Launcher";
    public static final String PRODUCT_NAME_INDOOR = "Indoor";
    public static final String PRODUCT_NAME_FORMS = "Forms";
    public static final String PRODUCT_NAME_GUARD = "Guard";
    public static final String PRODUCT_NAME_MEDALLION = "Medallion";
    public static final String PRODUCT_NAME_KIOSK = "Kiosk";
    /**
     * XML tag names matched by parseXML. The product name constants above also serve as tag names
     * and as keys for getLicenses.
     */
    public static final String VERSION_TAG = "versionCode";
    public static final String SERVER_TAG = "server";
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;

    /**
     * Resolved once when the class loads, under the external storage root.
     */
    private final static String LICENSES_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MIVEREL" + File.separator + "plugins.neo";


    private EsafemeProReceiver mEsafemeProReceiver;
    private Context mAppContext;
    private TelephonyManager mTelephonyManager;
    /**
     * Holds the parsed license values. It keeps its defaults (all flags false, empty server) when
     * no file is read.
     */
    private LicenseStruct mLicense = new LicenseStruct();
    /**
     * Set only when non-empty license text was obtained. While it is false, getLicenses answers
     * false for every product.
     */
    private boolean mEsafemeProCompatiblesWithPluginsNeo = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delivery goes to the callback supplied at construction; the callback is not null-checked
        // here.
        mEsafemeProReceiver.onBroadcastReceive(context, intent);
    }

    public EsafemePro(Context appContext, EsafemeProReceiver esafemeProReceiver) {
        super();
        mAppContext = appContext;
        mEsafemeProReceiver = esafemeProReceiver;

        // When the companion package is missing or older than the minimum, nothing is read and
        // mLicense keeps its defaults.
        if (isEsafemeProCompatible(PRO_VERSION_CODE_COMPATIBLE_WITH_PLUGINS_NEO)) {
            String licensesList = readLicensesFile();

            // An empty string covers a missing file, a missing permission and a read error. The
            // flag is set before parsing, so if parsing fails, getLicenses still reports whatever
            // fields were filled before the failure.
            if (!licensesList.equals("")) {
                mEsafemeProCompatiblesWithPluginsNeo = true;
                XmlPullParserFactory factory;
                try {
                    factory = XmlPullParserFactory.newInstance();
                    XmlPullParser myParser = factory.newPullParser();

                    // With namespaces off, getName returns the raw tag name that parseXML compares
                    // against.
                    myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                    InputStream xmlInputStream = new ByteArrayInputStream(licensesList.getBytes());
                    // A null encoding lets the parser detect the encoding from the byte stream.
                    myParser.setInput(xmlInputStream, null);
                    try {
                        parseXML(myParser, mLicense);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the companion package is installed with a version code of at least
     * versionCodeMax; the bound is inclusive, so 33 passes 33. A missing package raises
     * NameNotFoundException and gives false.
     */
    public boolean isEsafemeProCompatible(int versionCodeMax) {
        boolean isEsafemeProCompatible = false;

        try {
            PackageInfo pInfo = mAppContext.getPackageManager().getPackageInfo(ESAFEME_PRO_PACKAGE, 0);
            isEsafemeProCompatible = pInfo.versionCode >= versionCodeMax;
        } catch (PackageManager.NameNotFoundException e) {
            isEsafemeProCompatible = false;
        }

        return isEsafemeProCompatible;
    }


    /**
     * Returns the decrypted license text, or an empty string when the file is absent, the
     * phone-state permission is not granted, or reading fails.
     */
    private String readLicensesFile() {
        String licensesList = "";

        File mFile = new File(LICENSES_FILE);
        if (mFile.exists()) {
            try {
                mTelephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
                //Vérification que la permission pour lire l'IMEI a bien été donnée
                if (ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Il manque la permission pour lire l'IMEI");
                    // Without the permission, it requests it and returns empty text, so licenses
                    // stay off for this instance even if the user grants it afterwards. The cast
                    // needs an Activity context; any other context throws ClassCastException,
                    // which the catch below absorbs.
                    ActivityCompat.requestPermissions((Activity) mAppContext, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
                } else {
                    // The AES password combines fixed text with the device identifier read from
                    // TelephonyManager.
                    String password = "neo" + mTelephonyManager.getDeviceId() + "safe";
                    AESCrypt aesCrypt = new AESCrypt(password);
                    licensesList = FileUtil.readStringFile(LICENSES_FILE);
                    licensesList = aesCrypt.decrypt(licensesList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Directory not created");
        }

        return licensesList;
    }


    /**
     * Looks up one product flag by its name constant. Unknown names give false, and a null name
     * makes the String switch throw NullPointerException.
     */
    public boolean getLicenses(String name) {
        boolean available = false;

        if (mEsafemeProCompatiblesWithPluginsNeo) {
            switch(name) {
                case PRODUCT_NAME_LONEWORKER:
                    available = mLicense.loneWorker;
                    break;
                case PRODUCT_NAME_LAUNCHER:
                    available = mLicense.launcher;
                    break;
                case PRODUCT_NAME_INDOOR:
                    available = mLicense.indoor;
                    break;
                case PRODUCT_NAME_FORMS:
                    available =  mLicense.forms;
                    break;
                case PRODUCT_NAME_GUARD:
                    available =  mLicense.guard;
                    break;
                case PRODUCT_NAME_MEDALLION:
                    available =  mLicense.medallion;
                    break;
                case PRODUCT_NAME_KIOSK:
                    available =  mLicense.kiosk;
                    break;
            }
        }
        return available;
    }

    /**
     * Returns the server tag text, or an empty string when no license was parsed or the tag was
     * absent.
     */
    public String getServer() {
        return  mLicense.server;
    }

    /**
     * Walks every parser event up to END_DOCUMENT and acts only on start tags. A product flag
     * becomes true only when its text is exactly "1", so "0", "true" or empty text leave it false.
     * A repeated tag overwrites the earlier value.
     */
    private void parseXML(XmlPullParser myParser, LicenseStruct licenses) throws XmlPullParserException, IOException {
        int event;
        String name;


        event = myParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            name = myParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equals(PRODUCT_NAME_LONEWORKER)) {
                        // nextText leaves the parser on the element's end tag, so the next() at
                        // the bottom of the loop continues after this element.
                        licenses.loneWorker = "1".equals(myParser.nextText());
                    } else if (name.equals(PRODUCT_NAME_LAUNCHER)) {
                        licenses.launcher = "1".equals(myParser.nextText());
                    } else if (name.equals(PRODUCT_NAME_INDOOR)) {
                        licenses.indoor = "1".equals(myParser.nextText());
                    } else if (name.equals(PRODUCT_NAME_FORMS)) {
                        licenses.forms = "1".equals(myParser.nextText());
                    } else if (name.equals(PRODUCT_NAME_GUARD)) {
                        licenses.guard = "1".equals(myParser.nextText());
                    } else if (name.equals(PRODUCT_NAME_MEDALLION)) {
                        licenses.medallion = "1".equals(myParser.nextText());
                    } else if (name.equals(PRODUCT_NAME_KIOSK)) {
                        licenses.kiosk = "1".equals(myParser.nextText());
                    } else if (name.equals(SERVER_TAG)) {
                        licenses.server = myParser.nextText();
                    } else if (name.equals(VERSION_TAG)) {
                        // The version tag text must be a decimal integer for Integer.valueOf.
                        licenses.versionCode = Integer.valueOf(myParser.nextText());
                    }
                    break;
            }
            event = myParser.next();
        }
    }


    /**
     * Plain holder for the parsed values: one boolean per product tag, plus the server text and
     * the version code.
     */
    private class LicenseStruct {
        boolean loneWorker = false;
        boolean launcher = false;
        boolean indoor = false;
        boolean forms = false;
        boolean guard = false;
        boolean medallion = false;
        boolean kiosk = false;
        String server = "";
        int versionCode = 0;
    }
}

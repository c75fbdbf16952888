/*
 * Launch screen that waits two seconds and then sends the user to an external link, an offline
 * screen or the web-challenge dashboard. In onCreate, optional extras are captured first:
 * "uname_enc" and "client" are kept as they are, and "data" is hex-decoded and AES/CBC-decrypted
 * into alkemuser. The delayed routing runs later, so every path can forward these values.
 * loadprevDashboard picks the route. initDash then tells a new referral app link, which logs out
 * the current user, stores the query and authenticates it on the server, apart from a repeated
 * link or no link at all. Those last two open the dashboard after a second two-second delay. The
 * "application_settings" and "referral_store" preferences carry state between these steps and
 * other screens.
 */
package telvelor.mastero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import telvelor.mastero.helpers.LogoutHelper;
import telvelor.mastero.helpers.NotificationHelper;
import telvelor.mastero.managers.OAuthManager;
import telvelor.mastero.misc.ApplicationStartup;
import telvelor.mastero.models.authentication.AuthenticateUser;
import telvelor.mastero.models.notifications.MasteroNotification;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;
import telvelor.mastero.webgames.WebChallengeAllGamesActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    private SharedPreferences mSharedPrefs;
    private String moduleId, levelId, challengeId;
    private Handler mHandler;
    private String intentMessage, intentNotificationType;
    /**
     * Stays 0 when the launching intent has no "nid" extra.
     */
    private int id;
    private String userEmail;
    private static final String AXISKEY = "AXIS_KEY_PLACEHOLDER";
    private static final String MODE = "ECB";
    /**
     * The UTF-8 bytes of this string are the AES key; AES accepts only 16, 24 or 32 bytes, so any
     * other encoded length makes cipher.init throw.
     */
    private static final String KEY = "AES_KEY_16_BYTES";
    /**
     * The UTF-8 bytes of this string are the CBC initialisation vector and must be exactly 16
     * bytes, the AES block size, or init throws InvalidAlgorithmParameterException.
     */
    private static final String IV = "AES_IV_16_BYTES_";

    private static final String ALGORITHM = "CBC";
    /**
     * Plaintext of the "data" extra; null when the extra is absent or decryption failed. It is
     * forwarded to the dashboard as "user_data".
     */
    private String alkemuser;
    /**
     * axisUser and client are set only when "uname_enc" is present; client can still be null if
     * "client" is missing.
     */
    public String axisUser;
    public String client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting full screen with no titlebar and statusbar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_new);
        if (this.getIntent().getExtras() != null) {
            String getDataType = this.getIntent().getStringExtra("data");
            String getunameDet = this.getIntent().getStringExtra("uname_enc");
            String getunameclint = this.getIntent().getStringExtra("client");
            Log.e("extras", "extras come" + this.getIntent().getExtras().toString());
            if (getunameDet != null) {
                axisUser = getunameDet;
                client = getunameclint;
            }
            if (getDataType != null) {
                // Any decoding or decryption failure, such as bad padding, a ciphertext length
                // that is not a multiple of 16 or a wrong key size, is logged and swallowed.
                // alkemuser stays null and routing still goes ahead.
                try {
                    alkemuser = aesDecryptHex(getDataType);
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //Delay for showing splash screen for two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the main thread, so the routing runs on the UI thread
                // 2000 ms after onCreate.
                loadprevDashboard();
            }
        }, 2000);
    }

    public static final String HEX_DIGITS = "0123456789ABCDEF";
    public static final String UTF_8 = "UTF-8";

    /**
     * Hex-decodes the input, decrypts it with KEY and builds a String from the result using the
     * platform default charset.
     */
    public static String aesDecryptHex(String cipherTextInHex) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, hexStringToBytes(cipherTextInHex), KEY.getBytes(UTF_8)));
    }

    /**
     * Works for both directions depending on mode (Cipher.ENCRYPT_MODE or DECRYPT_MODE). Each call
     * builds a fresh Cipher with the same IV. With PKCS5 padding, decrypt input must be a whole
     * number of 16-byte blocks, or doFinal throws IllegalBlockSizeException; a wrong key or a
     * corrupt last block gives BadPaddingException.
     */
    public static byte[] aes(int mode, byte[] message, byte[] keyBytes) throws Exception {
    /*
     * message bytes are either plaintext (mode=ENCRYPT) or ciphertext (mode=DECRYPT)
     */
        String transformation = "AES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(UTF_8));
        cipher.init(mode, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(message);
    }

    /**
     * Reads two characters per byte after upper-casing, so case does not matter. An odd trailing
     * character is dropped because length/2 rounds down. A non-hex character gives -1 from
     * indexOf: as a low digit this makes the byte 0xFF, and as a high digit it forces the top four
     * bits to 1, with no error raised.
     */
    public static byte[] hexStringToBytes(String hexString) {
        char[] hex = hexString.toUpperCase(Locale.US).toCharArray();
        int length = hexString.length() / 2;
        byte[] rawData = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Example "1f": '1' gives 1, shifted to 16; 'F' gives 15; 16 | 15 = 31, stored as byte
            // 0x1F.
            int high = HEX_DIGITS.indexOf(hex[pos]) << 4; // shift the first digit 4 bits to the left
            int low = HEX_DIGITS.indexOf(hex[pos + 1]);
            int value = high | low; // combine the two digits into one byte
            rawData[i] = (byte) value;
        }
        return rawData;
    }

    /**
     * Chooses one of three routes: an external "link" extra, the offline screen, or initDash when
     * the network is up.
     */
    private void loadprevDashboard() {
        //If a link was passed in the extras, open it with a view intent.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("link")) {
            // Each extra key is logged next to the "link" value.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().getString("link");
                Log.e(TAG, "Key: " + key + " Value: " + value);
            }
            Intent prevIntent = new Intent("android.intent.action.VIEW");
            prevIntent.setData(Uri.parse(getIntent().getExtras().getString("link")));
            // The splash finishes straight after starting the view intent, so it is not left in
            // the back stack.
            prevIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(prevIntent);
            finish();
        } else {
            // Does nothing on Lollipop and later.
            checkTls();
            mHandler = new Handler();
            mSharedPrefs = getSharedPreferences("application_settings", MODE_PRIVATE);
            // This flag is set to true on every non-link launch and is not cleared anywhere in
            // this class.
            getSharedPreferences("application_settings", MODE_PRIVATE).edit()
                    .putBoolean("launched_from_splash", true).apply();
            userEmail = mSharedPrefs.getString("email", null);
            moduleId = mSharedPrefs.getString("next_challenge_entity_module_id", null);
            levelId = mSharedPrefs.getString("next_challenge_entity_level", null);
            challengeId = mSharedPrefs.getString("next_challenge_entity_id", null);
            Log.e(TAG, "in splash screen activity");
            //Sending app open event to firebase.
            Bundle bundle = new Bundle();
            // The "Opened" analytics event carries only the device id from ApplicationStartup.
            bundle.putString("device", ApplicationStartup.getDeviceId(this));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("Opened", bundle);
            //Getting the intent and handling the app link if it is opened from an external source.
            Intent intent = getIntent();
            //Invoking the dashboard rendering pathway depending on the network availability.
            if (Commons.isNetworkAvailable(this))
                initDash(intent);
            else {
                // Without a network the dashboard is never started; the offline screen replaces
                // the splash.
                startActivity(new Intent(this, OfflineActivity.class));
                finish();
            }
        }
    }

    //Interface defining the screens to which app can be redirected to.
    public interface RedirectToScreen {
        int DEFAULT_DASHBOARD = 80;
        int START_CHALLENGE_SCREEN = 81;
    }

    private void initDash(Intent intent) {
        //Functionality for handling app link.
        if (intent != null) {
            String action = intent.getAction();
            Log.e(TAG, " app link axn: " + action);
            final Uri data = intent.getData();
            if (data != null) {
                Log.e(TAG, "app link data: " + data.getQuery());
                // The link counts as new when its query differs, ignoring case, from the last
                // stored one. A null query never matches, so it is always treated as new.
                if (!getSharedPreferences("referral_store", MODE_PRIVATE).getString("last_referral_link", "").equalsIgnoreCase(data.getQuery())) {
                    //Logging out the current user before the referral login.
                    if (getSharedPreferences("application_settings", Context.MODE_PRIVATE).getBoolean("logged_in", false))
                        LogoutHelper.getInstance().logoutUser(this);
                    //Saving the last referral link in preference.
                    SharedPreferences.Editor editor = getSharedPreferences("referral_store", MODE_PRIVATE).edit();
                    editor.putString("last_referral_link", data.getQuery());
                    // commit writes synchronously, so the query is stored before the server call.
                    // A later launch with the same link takes the repeat branch even if this
                    // authentication fails.
                    editor.commit();
                    //Sending a server request to obtain user id and password using the referral link.
                    sendServerCallForReferalLogin(data.getQuery());
                } else {
                    // A repeated referral link skips the server and opens the dashboard with
                    // challengeCode 0.
                    final Intent homeIntent = new Intent(getApplicationContext(), WebChallengeAllGamesActivity.class);
                    homeIntent.putExtra("user_data", alkemuser);
                    homeIntent.putExtra("challengeCode", 0);
                    homeIntent.putExtra("uname", axisUser);
                    Log.e("asdf- 351", "client info" + client);
                    homeIntent.putExtra("client", client);

                    // This delay comes on top of the one in onCreate, so the dashboard appears
                    // about four seconds after launch.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Passing the redirect screen as intent extra.
                            homeIntent.putExtra("init_intent", "splash");
                            startActivity(homeIntent);
                            finish();
                        }
                    }, 2000);
                }
            } else {
                //Clearing the referral credentials and passing the notification extras on to the dashboard.
                Log.e(TAG, " app link data is null ");
                Log.e(TAG, "app link intent is nul user logged in? : " + getSharedPreferences("application_settings", MODE_PRIVATE).getBoolean("logged_in", false));

                // Blanks any referral credentials left from an earlier referral login before the
                // dashboard opens without a link.
                SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                editor.putString("login_id_from_referal", "");
                editor.putString("password_from_referal", "");
                editor.apply();
                intentMessage = getIntent().getStringExtra("body");
                intentNotificationType = getIntent().getStringExtra("title");
                // A non-numeric "nid" makes parseInt throw NumberFormatException here.
                if (getIntent().getStringExtra("nid") != null)
                    id = Integer.parseInt(getIntent().getStringExtra("nid"));
                //Creating the notification object from the intent extras and handing it to the notification helper.
                MasteroNotification masteroNotification = new MasteroNotification();
                masteroNotification.setId(id);
                masteroNotification.setTitle(intentNotificationType);
                masteroNotification.setBody(intentMessage);

                // A notification is handed over even when no notification extras were present; its
                // title and body are then null and its id 0.
                NotificationHelper.getInstance().setNotification(masteroNotification);
                final Intent intent1 = new Intent(SplashScreenActivity.this, WebChallengeAllGamesActivity.class);
                intent1.putExtra("user_data", alkemuser);
                intent1.putExtra("uname", axisUser);
                Log.e("asdf 501", "client info" + client);
                intent1.putExtra("client", client);
                intent1.putExtra("challengeCode", 0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Starting the web challenge dashboard unless the referral receiver was invoked.
                        Log.e(TAG, "in runnable of handler: " + getSharedPreferences("application_settings", MODE_PRIVATE)
                                .getBoolean("referal_receiver_invoked", false));
                        // If the flag is true when the delay ends, the dashboard is not started
                        // and the flag is reset to false, using it up. The splash finishes either
                        // way.
                        if (!getSharedPreferences("application_settings", MODE_PRIVATE)
                                .getBoolean("referal_receiver_invoked", false)) {
                            startActivity(intent1);
                        } else {
                            //Resetting the shared preference on receiving of the referral broadcast.
                            getSharedPreferences("application_settings", MODE_PRIVATE).edit()
                                    .putBoolean("referal_receiver_invoked", false).apply();
                        }
                        finish();
                    }
                }, 2000);
            }
        }
    }

    /**
     * First obtains a secure Retrofit instance through OAuthManager, then posts {"refralauth":
     * query} to authenticateReferralLink. Every failure shows the same toast and leaves the splash
     * open.
     */
    private void sendServerCallForReferalLogin(final String query) {
        OnTokenReceivedListener tokenReceivedListener = new OnTokenReceivedListener() {
            @Override
            public void onSuccess(Retrofit secureRestAdapter) {
                Request request = secureRestAdapter.create(Request.class);
                JsonObject params = new JsonObject();
                params.addProperty("refralauth", query);
                // Sending the referral query to the server for authentication.
                Log.e("asdf refralauth", "client info" + query);
                Call<AuthenticateUser> authUserCall = request.authenticateReferralLink(params);
                authUserCall.enqueue(new Callback<AuthenticateUser>() {
                    @Override
                    public void onResponse(Call<AuthenticateUser> call, Response<AuthenticateUser> response) {
                        if (response.body() != null) {
                            final AuthenticateUser authenticateUser = response.body();
                            // Only an "authentication" value of "y", trimmed and ignoring case,
                            // opens the dashboard; any other value leaves the splash showing with
                            // no message.
                            if (authenticateUser.getAuthentication().trim().equalsIgnoreCase("y")) {
                                String loginId = authenticateUser.getEmail();
                                // The credentials are stored under the same keys that the no-link
                                // path in initDash blanks.
                                String password = authenticateUser.getPassword().toString();
                                //saving the login id and password and starting the dashboard.
                                SharedPreferences.Editor editor = getSharedPreferences("application_settings", MODE_PRIVATE).edit();
                                editor.putString("login_id_from_referal", loginId);
                                editor.putString("password_from_referal", password);
                                editor.apply();
                                Intent intent = new Intent(SplashScreenActivity.this, WebChallengeAllGamesActivity.class);
                                intent.putExtra("user_data", alkemuser);
                                intent.putExtra("uname", axisUser);
                                Log.e("asdf 559", "client info" + client);
                                intent.putExtra("client", client);
                                intent.putExtra("challengeCode", 0);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Retrofit gives a null body for a non-success HTTP status, so that
                            // case also ends here.
                            Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.error_for_referral_login), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthenticateUser> call, Throwable t) {
                        //This is a failure call from server.
                        Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.error_for_referral_login), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure() {
                // This is failure call from token generation server call.
                Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.error_for_referral_login), Toast.LENGTH_SHORT).show();
            }
        };
        //Obtaining secure rest credentials using oauth manager.
        OAuthManager oAuthManager = new OAuthManager(this, tokenReceivedListener);
        // Starts the token request; the result arrives through tokenReceivedListener's onSuccess
        // or onFailure.
        oAuthManager.makeSecureRequest();
    }

    private void checkTls() {
        // On releases before Lollipop, Play services is asked to update the security provider
        // asynchronously. Both callbacks are empty, so the result is ignored and routing does not
        // wait for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent intent) {
                    }
                });
            } catch (Exception ex) {
                // Something went wrong...
                finish();
                // finish() here does not stop the rest of loadprevDashboard, which carries on
                // after checkTls returns.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates to the base class; setIntent is not called, so getIntent() keeps
        // returning the intent that launched the activity.
        super.onNewIntent(intent);
    }
}

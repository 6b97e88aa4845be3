/*
 * Runs a cascading land-record lookup form. With a network, it fetches the base page and fills the
 * district list from the option elements in the HTML reply. Picking an entry at one level requests
 * the next level, passing the codes chosen so far joined by an encoded comma. Tapping a field
 * opens a SpinnerDialogFragment over that level's list and clears the levels below it; the stored
 * spinnerType tells onItemSelected which list the chosen position indexes. A single ProgressDialog
 * is shown for each request and dismissed when the reply is parsed or fails. Submit builds a query
 * URL from the village code and the plot number, then opens ResultActivity after two seconds.
 */
package mp.bhulekh.khasra.khatoni;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import mp.bhulekh.khasra.khatoni.SpinnerDialog.SpinnerDialogFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves both as the click listener for the five level fields and as the picker's selection
 * callback, so the two flows share the fields below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SpinnerDialogFragment.OnItemSelectedListener {
    private WebView webView;
    /**
     * Base page requested at start and on restart; its reply holds the district options, and
     * unlike the level URLs it carries no query.
     */
    private String URL = "http://mpbhuabhilekh.nic.in/bhunakshaweb/";
    /**
     * Set only in onCreate; onRestart checks the network again without storing the result here.
     */
    private boolean connected = false;
    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    private EditText text_village, text_district, text_tehsil, text_ri, text_halka;
    /**
     * Each name list is paired with its _value list: index i holds an option's visible text in one
     * and the code sent to the server in the other.
     */
    private ArrayList<String> list_district_value;
    private ArrayList<String> list_district;
    private ArrayList<String> list_tehsil;
    private ArrayList<String> list_tehsil_value;
    private ArrayList<String> list_village;
    private ArrayList<String> list_village_value;
    private ArrayList<String> list_halka;
    private ArrayList<String> list_halka_value;
    private ArrayList<String> list_ri;
    private ArrayList<String> list_ri_value;
    private Button button_submit;
    private EditText editText_plotNumber;
    private ArrayList<String> districtArHindiList;
    private ArrayList<String> tahsilArHindiList;
    private ArrayList<String> villageArHindiList;
    private ArrayList<String> halkaArHindiList;
    private ArrayList<String> riArHindiList;
    private AdView mAdView;
    private ScrollView scrollView;
    private boolean isFirst = true;
    /**
     * Codes chosen at each level; each later request joins the ones above it in the order
     * district, tehsil, ri, halka.
     */
    private String district_code = "";
    private String ri_code = "";
    private String tehsil_code = "";
    private String halka_code = "";
    private String village_code = "";
    /**
     * Set just before a picker opens, so onItemSelected knows which list the returned position
     * refers to.
     */
    SpinnerType spinnerType;
    /**
     * The picker currently shown; onItemSelected dismisses it before handling the choice.
     */
    SpinnerDialogFragment fragment;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_district:
                spinnerType = SpinnerType.DISTRICT;
                fragment = new SpinnerDialogFragment(list_district, this, "district");
                fragment.show(getSupportFragmentManager().beginTransaction(), "district");
                list_ri.clear();
                list_village.clear();
                list_tehsil.clear();
                list_halka.clear();
                text_village.setText("");
                text_tehsil.setText("");
                text_ri.setText("");
                text_halka.setText("");
                editText_plotNumber.setText("");
                break;
            case R.id.textView_tehsil:
                spinnerType = SpinnerType.TEHSIL;
                fragment = new SpinnerDialogFragment(list_tehsil, this, "tehsil");
                fragment.show(getSupportFragmentManager().beginTransaction(), "tehsil");
                list_ri.clear();
                list_village.clear();
                list_halka.clear();
                text_village.setText("");
                text_ri.setText("");
                text_halka.setText("");
                editText_plotNumber.setText("");
                break;
            case R.id.textView_ri:
                spinnerType = SpinnerType.RI;
                fragment = new SpinnerDialogFragment(list_ri, this, "ri");
                fragment.show(getSupportFragmentManager().beginTransaction(), "ri");
                list_village.clear();
                list_halka.clear();
                text_village.setText("");
                text_halka.setText("");
                editText_plotNumber.setText("");
                break;
            case R.id.textView_halka:
                spinnerType = SpinnerType.HALKA;
                fragment = new SpinnerDialogFragment(list_halka, this, "halka");
                fragment.show(getSupportFragmentManager().beginTransaction(), "halka");
                list_village.clear();
                text_village.setText("");
                editText_plotNumber.setText("");
                break;
            case R.id.textView_village:
                spinnerType = SpinnerType.VILLAGE;
                fragment = new SpinnerDialogFragment(list_village, this, "village");
                fragment.show(getSupportFragmentManager().beginTransaction(), "village");
                break;
        }
    }


    @Override
    public void onItemSelected(int position) {
        fragment.dismiss();
        String url;
        switch (spinnerType) {
            case DISTRICT:
                text_district.setText(list_district.get(position));
                Constants.selected_district_code = list_district_value.get(position);
                district_code = list_district_value.get(position);
                // The level parameter matches the select id that parseData reads from the reply,
                // so level=2 yields #level_2. With district code 12, this sends selections=12.
                url = "http://mpbhuabhilekh.nic.in/bhunakshaweb/ScalarDatahandler?OP=2&level=2&selections="
                        + district_code + "&state=23";
                callVolley(SpinnerType.TEHSIL, url);
                break;
            case TEHSIL:
                text_tehsil.setText(list_tehsil.get(position));
                Constants.selected_Tahsil_code = list_tehsil_value.get(position);
                tehsil_code = list_tehsil_value.get(position);
                Log.d("positon_tehsil", tehsil_code);
                // %2C is an encoded comma: with district 12 and tehsil 5, selections becomes
                // 12%2C5.
                url = "http://mpbhuabhilekh.nic.in/bhunakshaweb/ScalarDatahandler?OP=2&level=3&selections="
                        + district_code + "%2C" + tehsil_code + "&state=23";
                callVolley(SpinnerType.RI, url);
                break;
            case RI:
                text_ri.setText(list_ri.get(position));
                Constants.selected_Ri_code = list_ri_value.get(position);
                ri_code = list_ri_value.get(position);
                url = "http://mpbhuabhilekh.nic.in/bhunakshaweb/ScalarDatahandler?OP=2&level=4&selections="
                        + district_code + "%2C" + tehsil_code + "%2C" + ri_code + "&state=23";
                callVolley(SpinnerType.HALKA, url);
                break;
            case HALKA:
                text_halka.setText(list_halka.get(position));
                Constants.selected_Halka_code = list_halka_value.get(position);
                halka_code = list_halka_value.get(position);
                url = "http://mpbhuabhilekh.nic.in/bhunakshaweb/ScalarDatahandler?OP=2&level=5&selections="
                        + district_code + "%2C" + tehsil_code + "%2C" + ri_code + "%2C" + halka_code + "&state=23";
                callVolley(SpinnerType.VILLAGE, url);
                break;
            // Last level: it only records the code, which submit later sends as vsrno.
            case VILLAGE:
                text_village.setText(list_village.get(position));
                Constants.selected_village_code = list_village_value.get(position);
                village_code = list_village_value.get(position);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        districtArHindiList = new ArrayList<>();
        tahsilArHindiList = new ArrayList<>();
        villageArHindiList = new ArrayList<>();
        halkaArHindiList = new ArrayList<>();
        riArHindiList = new ArrayList<>();

        // Shown before the district request; dismissed once the reply is parsed or fails, or at once
        // without a network.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        list_district = new ArrayList<>();
        list_tehsil = new ArrayList<>();
        list_ri = new ArrayList<>();
        list_halka = new ArrayList<>();
        list_village = new ArrayList<>();
        button_submit = findViewById(R.id.btn_submit);
        editText_plotNumber = findViewById(R.id.edt_plot_number);

        list_district_value = new ArrayList<String>();
        list_tehsil_value = new ArrayList<String>();
        list_ri_value = new ArrayList<String>();
        list_halka_value = new ArrayList<String>();
        list_village_value = new ArrayList<String>();
        text_district = findViewById(R.id.textView_district);
        text_halka = findViewById(R.id.textView_halka);
        text_ri = findViewById(R.id.textView_ri);
        text_tehsil = findViewById(R.id.textView_tehsil);
        text_village = findViewById(R.id.textView_village);

        // All five level fields share onClick above, which tells them apart by view id.
        text_district.setOnClickListener(this);
        text_halka.setOnClickListener(this);
        text_village.setOnClickListener(this);
        text_ri.setOnClickListener(this);
        text_tehsil.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview);
        scrollView.setVerticalScrollBarEnabled(false);
        button_submit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Submit goes ahead only when all six fields hold text. It checks the visible
                // text, not the stored codes.
                if (!editText_plotNumber.getText().toString().isEmpty() && !text_village.getText().toString().isEmpty() && !text_halka.getText().toString().isEmpty() && !text_district.getText().toString().isEmpty() && !text_ri.getText().toString().isEmpty() && !text_tehsil.getText().toString().isEmpty()) {
                    // vsrno takes village_code from the last village pick, sheetno is sent empty,
                    // and the plot number is appended as typed.
                    String NEW_URL = "http://mpbhuabhilekh.nic.in/bhunakshaweb/ScalarDatahandler?OP=5&state=23&vsrno=" + village_code + "&sheetno=&plotno=" + editText_plotNumber.getText().toString();
                    final Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                    intent.putExtra("web_url", NEW_URL);
                    // Whatever reads these extras must use these exact key strings.
                    intent.putExtra("positon_village", village_code);
                    intent.putExtra("editText_plotNumber", editText_plotNumber.getText().toString());
                    progressDialog.setMessage("Please Wait");
                    progressDialog.show();
                    // Handler() binds to this thread's looper, so 2000 ms later the dialog is
                    // dismissed and ResultActivity starts on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            startActivity(intent);
                        }
                    }, 2000);
                } else {
                    // Any empty field stops submission here, and no request is made.
                    Toast.makeText(MainActivity.this, "Please Check Fields...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        webView = findViewById(R.id.web);
        connected = isNetworkAvailable();


        // Starts the district request that the progress dialog shown above is waiting on.
        checkingStatus(connected);

        getString(R.string.msg_subscribed);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);




        // Each callback only logs, so a failed ad load has no effect on the form.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("Ads1", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Ads2", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i("Ads3", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads4", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads5", "onAdClosed");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_navigationitem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.rating:
                Intent myIntent = new Intent(Intent.ACTION_VIEW);

                myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

                startActivity(myIntent);
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share URL"));
                break;

        }

        // After either case, the call still passes to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    /**
     * When connected, the form restarts from the district level using the base URL; otherwise the
     * wait ends with a toast.
     */
    private void checkingStatus(boolean connected) {
        if (connected) {
            // DISTRICT tells parseData to read the #level_1 options from the base page.
            callVolley(SpinnerType.DISTRICT, URL);
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "Internet not available", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The same URL is also loaded into webView, and one RequestQueue serves every call.
     */
    private void callVolley(final SpinnerType spinnerType, String url) {
        // The web view receives every URL requested here; the form's lists are filled only from
        // the Volley reply.
        webView.loadUrl(url);
        // Shown for every level request. parseData or the error listener below dismisses it.
        progressDialog.show();
        // The queue is created on the first call and reused after that.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // spinnerType is captured, so the reply, which Volley delivers later on the main thread,
        // fills the level that asked for it.
        StringRequest Volley_Request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseData(spinnerType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the level's lists keep their current contents, which may be empty
                // after onClick cleared them.
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, "Server not available", Toast.LENGTH_LONG).show();
            }
        }
        );
        requestQueue.add(Volley_Request);
    }

    /**
     * Returns true only when an active network exists and reports connected; having no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }




    /**
     * Each case clears one level's two lists and refills them from the option elements of the
     * select whose id is level_N, where N matches the level parameter of the request. The option
     * text becomes the name and its value attribute the code, added to both lists together so
     * their indexes stay aligned. For example, an option with value 7 and text X puts X in the
     * name list and 7 in the value list at the same index.
     */
    private void parseData(SpinnerType spinnerType, String response) {
        Document document = Jsoup.parse(response);
        switch (spinnerType) {
            case DISTRICT:
                list_district.clear();
                list_district_value.clear();
                // A reply without the select with this id, such as an error page, gives no options.
                Elements doc_elements_district = document.select("#level_1 option");
                for (Element i : doc_elements_district) {
                    String Name = i.text();
                    String Value = i.attr("value");
                    list_district.add(Name);
                    list_district_value.add(Value);

                }
                progressDialog.dismiss();
                break;
            case TEHSIL:
                list_tehsil.clear();
                list_tehsil_value.clear();
                // Tehsil options come from the level=2 reply.
                Elements doc_elements_tehsil = document.select("#level_2 option");
                for (Element i : doc_elements_tehsil) {
                    String Name = i.text();
                    String Value = i.attr("value");
                    list_tehsil.add(Name);
                    list_tehsil_value.add(Value);

                }
                progressDialog.dismiss();
                break;
            case VILLAGE:
                list_village.clear();
                list_village_value.clear();
                // Village options sit under #level_5 in the level=5 reply.
                Elements doc_elements_village = document.select("#level_5 option");
                for (Element i : doc_elements_village) {
                    String Name = i.text();
                    String Value = i.attr("value");
                    list_village.add(Name);
                    list_village_value.add(Value);

                }
                progressDialog.dismiss();
                break;
            case HALKA:
                list_halka.clear();
                list_halka_value.clear();

                // The level=4 reply carries the halka options under #level_4.
                Elements doc_elements_halka = document.select("#level_4 option");

                for (Element i : doc_elements_halka) {
                    String Name = i.text();
                    String Value = i.attr("value");
                    list_halka.add(Name);
                    list_halka_value.add(Value);

                }
                progressDialog.dismiss();
                break;
            case RI:
                list_ri.clear();
                list_ri_value.clear();

                // The level=3 reply carries the RI options under #level_3.
                Elements doc_elements_ri = document.select("#level_3 option");

                for (Element i : doc_elements_ri) {
                    String Name = i.text();
                    String Value = i.attr("value");
                    list_ri.add(Name);
                    list_ri_value.add(Value);

                }
                progressDialog.dismiss();
                break;
        }
    }


    /**
     * The five levels in request order. Each value selects the list that onItemSelected indexes
     * and parseData fills.
     */
    enum SpinnerType {

        DISTRICT, TEHSIL, RI, HALKA, VILLAGE

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkingStatus(isNetworkAvailable());
    }

    @Override
    protected void onPause() {
        super.onPause();
        text_village.setText("");
        text_district.setText("");
        text_tehsil.setText("");
        text_ri.setText("");
        text_halka.setText("");
        editText_plotNumber.setText("");
        list_tehsil.clear();
        list_tehsil_value.clear();
        list_halka_value.clear();
        list_halka.clear();
        list_ri.clear();
        list_ri_value.clear();
        list_village.clear();
        list_village_value.clear();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle("Do you want to exit?");


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }


        });


        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                finish();

            }


        });


        AlertDialog alertDialog = builder.create();


        alertDialog.show();
    }
}

package mp.bhulekh.khasra.khatoni;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the plot's record page, whose URL MainActivity hands over as web_url.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        WebView webView = findViewById(R.id.web);
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}

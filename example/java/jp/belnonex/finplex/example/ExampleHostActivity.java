package jp.belnonex.finplex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.portal.FaceTrustCallback;
import jp.belnonex.finplex.portal.FaceTrustManager;

/**
 * Example host app: starts the identity check with the StartConfig read from a properties file (intent extra
 * "config", default example/start-config.properties) and shows the FaceTrustResult it gets back.
 */
public class ExampleHostActivity extends Activity implements FaceTrustCallback {

    public static volatile FaceTrustResult lastResult;

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Example host");
        resultView = new TextView(this);
        resultView.setPadding(32, 32, 32, 32);
        resultView.setText("Identity check running…");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(resultView);
        setContentView(scroll);
        try {
            String path = getIntent().getStringExtra("config");
            StartConfig config = readStartConfig(path != null ? path : "example/start-config.properties");
            FaceTrustManager.getInstance().startFaceTrust(this, config, this);
        } catch (Exception e) {
            resultView.setText("Cannot read the start config: " + e);
        }
    }

    @Override
    public void returnResult(final FaceTrustResult result) {
        lastResult = result;
        // The SDK may answer from a worker thread.
        runOnUiThread(() -> resultView.setText("FaceTrustResult\n" + describe(result)));
    }

    /** StartConfig from a properties file: keys are field names, enums by constant name, ints in any base. */
    public static StartConfig readStartConfig(String path) throws Exception {
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        StartConfig config = new StartConfig();
        for (String key : props.stringPropertyNames()) {
            Field field;
            try {
                field = StartConfig.class.getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            String value = props.getProperty(key).trim();
            Class<?> type = field.getType();
            if (type == int.class) {
                field.setInt(config, Integer.decode(value));
            } else if (type.isEnum()) {
                field.set(config, value.isEmpty() ? null : Enum.valueOf(type.asSubclass(Enum.class), value));
            } else {
                field.set(config, value);
            }
        }
        return config;
    }

    /** The result's non-empty fields, one per line (images by size). */
    public static String describe(FaceTrustResult result) {
        StringBuilder sb = new StringBuilder();
        for (Field field : FaceTrustResult.class.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = field.get(result);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value == null || "".equals(value) || (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty())) {
                continue;
            }
            String text = value instanceof byte[] ? "JPEG, " + ((byte[]) value).length + " bytes"
                    : value.toString().length() > 80 ? value.toString().length() + " chars" : value.toString();
            sb.append(field.getName()).append(": ").append(text).append('\n');
        }
        return sb.toString();
    }
}

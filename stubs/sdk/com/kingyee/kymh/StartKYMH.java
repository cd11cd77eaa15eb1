// Stand-in for Kingyee's registration SDK (no registry serves it): the hospital-registration
// service itself is not rebuilt; this screen shows the parameters it was started with.
package com.kingyee.kymh;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StartKYMH extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] params = getIntent().getStringArrayExtra("thirdPartyParamsArray");
        StringBuilder text = new StringBuilder("预约挂号");
        if (params != null) {
            for (String param : params) {
                text.append('\n').append(param);
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}

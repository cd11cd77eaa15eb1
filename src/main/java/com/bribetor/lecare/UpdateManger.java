package com.bribetor.lecare;

import android.content.Context;

import java.util.Map;

// TODO(main frame): the update dialog and download.
public class UpdateManger {

    public UpdateManger(Context context) {
    }

    public void checkUpdateInfo(Map<String, Object> info, int type) {
    }
}

package com.bribetor.lecare.manage;

import android.app.Fragment;

// TODO: fill this fragment (its issue).
public class HealthManageFragment extends Fragment {
}

package com.bribetor.lecare.main;

import android.app.Fragment;

// TODO: fill this fragment (its issue).
public class MenuFragment extends Fragment {
}

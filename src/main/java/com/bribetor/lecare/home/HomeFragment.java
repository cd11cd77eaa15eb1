package com.bribetor.lecare.home;

import android.app.Fragment;

// TODO: fill this fragment (its issue).
public class HomeFragment extends Fragment {
}

package com.bribetor.lecare.room;

import android.app.Fragment;

// TODO: fill this fragment (its issue).
public class RoomFragment extends Fragment {
}

/*
 * Holds a private LiveData text, set once to a label followed by a Random instance's default
 * toString; this class has no getter.
 */
package net.selbezo.android.ui.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Random;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public HomeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Insta lizer "+new Random());
    }
}

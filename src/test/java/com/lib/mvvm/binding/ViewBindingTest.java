package com.lib.mvvm.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {

  @Test
  public void bindingsDriveRealViews() {
    ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    TextView title = new TextView(activity);
    CheckBox box = new CheckBox(activity);

    // a default value is shown at once; later values follow while the owner is resumed
    ViewBinding<View, CharSequence> text =
        new ViewBinding<>(title, "Hello", activity, new TextViewConsumer(), new TextViewProvider());
    assertEquals("Hello", title.getText().toString());
    text.getData().setValue("World");
    assertEquals("World", title.getText().toString());

    ViewBinding<View, Boolean> checked =
        new ViewBinding<>(box, true, null, new CompoundButtonConsumer(), null);
    assertTrue(box.isChecked());
    checked.liveData.setValue(false);
    assertEquals(false, box.isChecked());

    // without a default the provider reads the view
    title.setText("From view");
    ViewBinding<View, CharSequence> read =
        new ViewBinding<>(title, null, null, null, new TextViewProvider());
    assertEquals("From view", read.liveData.getValue().toString());
  }
}

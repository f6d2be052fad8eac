/*
 * Checks each generated binding class against the project's own layouts, one layout per binding.
 * Some bindings inflate their layout themselves and others bind a view inflated here. In both
 * cases assertAllFieldsFound uses reflection to require every instance field to be non-null and
 * the rootView field to be the exact root. The last test removes one view and expects bind to fail
 * with an error naming that id.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import databinding.ActivityCropBinding;
import databinding.ActivityInfoBinding;
import databinding.GridPanelBinding;
import databinding.ListItemBinding;
import databinding.ProgressItemBinding;
import databinding.RecyclerViewBinding;
import databinding.SeekBarImageBinding;
import databinding.SeekBarPanelBinding;
import databinding.SeekBarTextBinding;
import databinding.StackedRowsBinding;
import databinding.ThreeRowBinding;

/**
 * Every binding class finds all its views in the project's own layout.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LayoutInflater inflater = LayoutInflater.from(context);

    /**
     * Reads each non-static declared field with setAccessible, since the fields may be private. A
     * null field fails with a message of the form Class.field, so the view that bind missed is
     * named. Static fields are skipped because they are not per-binding view references.
     */
    private void assertAllFieldsFound(Object binding, View root) throws Exception {
        for (Field field : binding.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                assertNotNull(binding.getClass().getSimpleName() + "." + field.getName(), field.get(binding));
            }
        }
        // getDeclaredField throws NoSuchFieldException when a binding declares no rootView field;
        // the throws clause lets that fail the test as an error.
        Field rootView = binding.getClass().getDeclaredField("rootView");
        rootView.setAccessible(true);
        // assertSame checks identity, so a binding that kept a different but equal view would
        // fail.
        assertSame(root, rootView.get(binding));
    }

    @Test
    public void inflatedBindingsFindEveryView() throws Exception {
        // For inflating bindings the expected root comes from getRoot(), which checks that getRoot
        // and the stored rootView agree.
        ListItemBinding listItem = ListItemBinding.inflate(inflater);
        assertAllFieldsFound(listItem, listItem.getRoot());
        ProgressItemBinding progressItem = ProgressItemBinding.inflate(inflater);
        assertAllFieldsFound(progressItem, progressItem.getRoot());
        ThreeRowBinding threeRow = ThreeRowBinding.inflate(inflater);
        assertAllFieldsFound(threeRow, threeRow.getRoot());
        ActivityCropBinding crop = ActivityCropBinding.inflate(inflater);
        assertAllFieldsFound(crop, crop.getRoot());
        ActivityInfoBinding info = ActivityInfoBinding.inflate(inflater);
        assertAllFieldsFound(info, info.getRoot());
    }

    @Test
    public void bindOnlyBindingsFindEveryViewOfTheirLayouts() throws Exception {
        // Inflating with a null parent returns the layout's own top view, and that is the view
        // bind receives and must keep as rootView.
        View view = inflater.inflate(R.layout.grid_panel, null);
        assertAllFieldsFound(GridPanelBinding.bind(view), view);
        view = inflater.inflate(R.layout.recycler_view, null);
        assertAllFieldsFound(RecyclerViewBinding.bind(view), view);
        view = inflater.inflate(R.layout.seek_bar_image, null);
        assertAllFieldsFound(SeekBarImageBinding.bind(view), view);
        view = inflater.inflate(R.layout.seek_bar_panel, null);
        assertAllFieldsFound(SeekBarPanelBinding.bind(view), view);
        view = inflater.inflate(R.layout.seek_bar_text, null);
        assertAllFieldsFound(SeekBarTextBinding.bind(view), view);
        view = inflater.inflate(R.layout.stacked_rows, null);
        assertAllFieldsFound(StackedRowsBinding.bind(view), view);
    }

    @Test
    public void aMissingViewIsNamedInTheError() {
        RelativeLayout layout = ThreeRowBinding.inflate(inflater).getRoot();
        // Takes one required view out of an otherwise complete layout, so bind can fail only
        // because of that id.
        layout.removeView(layout.findViewById(R.id.secondLabel));
        try {
            ThreeRowBinding.bind(layout);
            fail("bind accepted a layout without secondLabel");
        } catch (NullPointerException e) {
            // Only the prefix and the id/secondLabel ending are checked, so the resource package
            // between them does not matter.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing required view with ID: "));
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/secondLabel"));
        }
    }
}

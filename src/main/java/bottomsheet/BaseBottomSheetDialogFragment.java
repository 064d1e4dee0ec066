package bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Parent of the library's bottom sheets. Its dialog is material's BottomSheetDialog, themed by the
 * style a subclass sets.
 */
public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
}

// Stand-in for Material Components' BottomSheetBehavior: only its type is used.
package com.google.android.material.bottomsheet

/** A bottom sheet's behavior. */
open class BottomSheetBehavior<V>

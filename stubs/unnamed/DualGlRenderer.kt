// Stand-in for the two-input OpenGL renderer: there is no GL here.
package unnamed

/** Renders a primary and a secondary camera texture together. */
class DualGlRenderer : GlRenderer() {
    @JvmField
    val primaryTextureName = 2

    @JvmField
    val secondaryTextureName = 3
}

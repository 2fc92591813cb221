/**
 * The module's tests draw with native graphics, as the example does. One graphics mode for all of them keeps
 * them in one Robolectric sandbox, so they share the one site stand-in (Host.site()) that holds port 80.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.dorrobex.battlestandard;

import org.robolectric.annotation.GraphicsMode;

/*
 * Subclasses FileProvider unchanged, giving a distinct provider class for manifest registration.
 */
package com.seltalia.hplanet.utils

import androidx.core.content.FileProvider

class GDTFileProvider : FileProvider() {
}

/*
 * Holds one PanelData value, exposed read-only through the panel property.
 */
package org.lorvenor

class ContentHolder(val panel: PanelData)

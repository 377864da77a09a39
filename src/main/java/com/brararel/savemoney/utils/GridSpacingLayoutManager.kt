/*
 * Declares an empty class with no members, constructor or behavior.
 */
package com.brararel.savemoney.utils

class GridSpacingLayoutManager

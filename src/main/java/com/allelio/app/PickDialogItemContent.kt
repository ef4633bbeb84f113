package com.allelio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One clickable row of the pick dialog; tapping it reports the raw item string.
@Composable
internal fun LazyItemScope.PickDialogItemContent(
    items: List<String>,
    index: Int,
    onPick: (String) -> Unit,
) {
    val item = items[index]
    // Shows title-cased text but reports the raw item. Clip comes before clickable so the ripple
    // stays rounded, and the inner padding stays tappable.
    Text(
        item.titleCase(),
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable { onPick(item) }
            .padding(horizontal = 6.dp, vertical = 10.dp),
        fontSize = 16.sp,
    )
}

// Capitalises each word and lower-cases the rest, so "VOLKSWAGEN GOLF" shows as "Volkswagen Golf".
internal fun String.titleCase(): String =
    split(' ').joinToString(" ") { w -> w.lowercase().replaceFirstChar { it.titlecase() } }

package com.allelio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── "My cars" section: car list + add / rename / delete ──────────────────────

@Composable private fun ColumnScope.CarsPage(model: ObdViewModel) {
    // Car whose rename dialog is open.
    val selectedCar = remember { mutableStateOf<Car?>(null) }
    // Car awaiting delete confirmation.
    val editingCar = remember { mutableStateOf<Car?>(null) }
    val addOpen = remember { mutableStateOf(false) }

    val cars = model.data.cars
    if (cars.isEmpty()) {
        // The add button below still shows when the list is empty.
        InfoCard(stringResource(R.string.cars_empty))
    }
    cars.forEach { car ->
        val active = car.id == model.settings.activeCarId
        val accent = LocalAccent.current
        DarkCard(
            Modifier.fillMaxWidth(),
            if (active) accent.tint.copy(alpha = 0.55f) else Pal.line,
            onClick = { model.selectCar(car.id) },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The radio button and the card both select the same car, so either tap makes it
                // active.
                RadioButton(selected = active, onClick = { model.selectCar(car.id) })
                Column(Modifier.weight(1f)) {
                    Text(car.name, color = Pal.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        if (car.vin.isEmpty()) stringResource(R.string.vin_unknown) else "VIN ${car.vin}",
                        color = Pal.muted, fontSize = 12.sp,
                    )
                    // Total distance is summed from every trip tagged with this car on each
                    // recomposition, e.g. trips of 12.5 and 7.5 km give 20.0.
                    val km = model.data.trips.filter { it.carId == car.id }.sumOf { it.km }
                    // A car with no trips, or trips summing to zero, shows no total line.
                    if (km > 0.0) {
                        val (value, unit) = distance(LocalContext.current, km, model.settings)
                        Text(
                            stringResource(R.string.total_value, "$value $unit"),
                            color = Pal.faint, fontSize = 12.sp,
                        )
                    }
                }
                // Clip comes before the click so the press effect is round, and padding after it
                // so the whole 44 dp area is tappable while the icon itself draws at 22 dp.
                Icon(
                    Icons.Rounded.Edit, stringResource(R.string.change),
                    Modifier.size(44.dp).clip(CircleShape).bouncy(onClick = { selectedCar.value = car }).padding(11.dp),
                    tint = Pal.muted,
                )
                Icon(
                    Icons.Rounded.DeleteOutline, stringResource(R.string.delete),
                    Modifier.size(44.dp).clip(CircleShape).bouncy(onClick = { editingCar.value = car }).padding(11.dp),
                    tint = Pal.dangerText,
                )
            }
        }
    }
    GlossButton(
        stringResource(R.string.add_car), Modifier.fillMaxWidth(), Icons.Rounded.Add, BtnStyle.Outline,
        pad = 50.dp, onClick = { addOpen.value = true },
    )
    Text(stringResource(R.string.cars_note), color = Pal.faint, fontSize = 13.sp)

    // Copied into a local so the null check smart-casts, and so the dialog callbacks keep this
    // car's id even after the state is cleared.
    val sel = selectedCar.value
    if (sel != null) {
        NameDialog(stringResource(R.string.car_name), sel.name, { selectedCar.value = null },
            { newName -> model.renameCar(sel.id, newName); selectedCar.value = null })
    }
    if (addOpen.value) {
        // Adding starts from an empty name, unlike rename, which starts from the current one.
        NameDialog(stringResource(R.string.add_car), "", { addOpen.value = false },
            { name -> model.addCar(name); addOpen.value = false })
    }
    // Same local copy as for rename: the confirm button deletes the car the dialog was opened for.
    val editing = editingCar.value
    if (editing != null) {
        AlertDialog(
            onDismissRequest = { editingCar.value = null },
            confirmButton = {
                TextButton(onClick = { model.deleteCar(editing.id); editingCar.value = null }) {
                    Text(stringResource(R.string.delete), color = Pal.dangerText)
                }
            },
            dismissButton = { TextButton(onClick = { editingCar.value = null }) { Text(stringResource(R.string.close)) } },
            title = { Text(editing.name) },
            text = { Text(stringResource(R.string.delete_car_confirm)) },
        )
    }
}

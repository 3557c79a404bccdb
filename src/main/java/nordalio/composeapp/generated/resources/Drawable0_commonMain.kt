/*
 * Declares one lazily built DrawableResource per image file in the drawable folder, each as an
 * extension property on Res.drawable, plus a function that registers all of them by name. Every
 * property has the same shape: a ResourceContentHash annotation, then a lazy block that builds a
 * DrawableResource from an id of the form "drawable:<name>" and a single ResourceItem whose path
 * is MD plus the folder and file name. Nothing is built until a property is first read. After
 * that, the lazy delegate returns the same instance. The collector function reads every property
 * in turn, so one call builds all of them and gives the caller a map from bare name to resource.
 * Adding a drawable means adding both a property and a matching map.put line, or lookups by name
 * will not find it.
 */
package nordalio.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Every item path starts with this prefix, e.g. MD + "drawable/bike.xml" gives
 * "composeResources/nordalio.composeapp.generated.resources/drawable/bike.xml". Renaming the
 * package or folder without changing this string breaks every drawable lookup below.
 */
private const val MD: String = "composeResources/nordalio.composeapp.generated.resources/"

/**
 * Each property carries its own ResourceContentHash value, and no two entries here share one, so
 * copying an annotation along with a pasted property would give two resources the same value.
 */
@ResourceContentHash(-1792926571)
internal val Res.drawable.account_balance: DrawableResource by lazy {
      // The lazy delegate builds this object on first read and returns the cached one afterwards;
      // the default lazy mode synchronizes that first build across threads. The id must be
      // "drawable:" plus the property name. The set holds one ResourceItem with an empty qualifier
      // set, so this single file is used for every locale, density and theme. The two -1 arguments
      // leave offset and size unset, so the whole file at the path is read rather than a slice of
      // it.
      DrawableResource("drawable:account_balance", setOf(
        ResourceItem(setOf(), "${MD}drawable/account_balance.xml", -1, -1),
      ))
    }

@ResourceContentHash(-886498927)
internal val Res.drawable.account_box: DrawableResource by lazy {
      // Here the id "drawable:account_box" matches the file name account_box.xml; keeping id,
      // property name, file name and map key identical is what lets a name lookup reach the right
      // file.
      DrawableResource("drawable:account_box", setOf(
        ResourceItem(setOf(), "${MD}drawable/account_box.xml", -1, -1),
      ))
    }

@ResourceContentHash(1929506899)
internal val Res.drawable.battery_0: DrawableResource by lazy {
      // battery_0 through battery_6 are seven separate files with seven separate properties;
      // nothing here derives one from another, so code that picks a level by number must map each
      // number to its property itself.
      DrawableResource("drawable:battery_0", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_0.xml", -1, -1),
      ))
    }

@ResourceContentHash(1921456342)
internal val Res.drawable.battery_1: DrawableResource by lazy {
      DrawableResource("drawable:battery_1", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_1.xml", -1, -1),
      ))
    }

@ResourceContentHash(-147092605)
internal val Res.drawable.battery_2: DrawableResource by lazy {
      DrawableResource("drawable:battery_2", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_2.xml", -1, -1),
      ))
    }

@ResourceContentHash(-155143162)
internal val Res.drawable.battery_3: DrawableResource by lazy {
      DrawableResource("drawable:battery_3", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_3.xml", -1, -1),
      ))
    }

@ResourceContentHash(-163193719)
internal val Res.drawable.battery_4: DrawableResource by lazy {
      DrawableResource("drawable:battery_4", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_4.xml", -1, -1),
      ))
    }

@ResourceContentHash(-1511269545)
internal val Res.drawable.battery_5: DrawableResource by lazy {
      DrawableResource("drawable:battery_5", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_5.xml", -1, -1),
      ))
    }

@ResourceContentHash(-1707133084)
internal val Res.drawable.battery_6: DrawableResource by lazy {
      DrawableResource("drawable:battery_6", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_6.xml", -1, -1),
      ))
    }

@ResourceContentHash(1928323678)
internal val Res.drawable.battery_alert: DrawableResource by lazy {
      // battery_alert and battery_full sit beside the numbered series but are ordinary entries
      // with their own files; they are not part of the 0 to 6 numbering.
      DrawableResource("drawable:battery_alert", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_alert.xml", -1, -1),
      ))
    }

@ResourceContentHash(728890395)
internal val Res.drawable.battery_full: DrawableResource by lazy {
      DrawableResource("drawable:battery_full", setOf(
        ResourceItem(setOf(), "${MD}drawable/battery_full.xml", -1, -1),
      ))
    }

@ResourceContentHash(-1665038344)
internal val Res.drawable.bike: DrawableResource by lazy {
      DrawableResource("drawable:bike", setOf(
        ResourceItem(setOf(), "${MD}drawable/bike.xml", -1, -1),
      ))
    }

@ResourceContentHash(1196317272)
internal val Res.drawable.browse_activity: DrawableResource by lazy {
      DrawableResource("drawable:browse_activity", setOf(
        ResourceItem(setOf(), "${MD}drawable/browse_activity.xml", -1, -1),
      ))
    }

@ResourceContentHash(-8577511)
internal val Res.drawable.bug_report: DrawableResource by lazy {
      DrawableResource("drawable:bug_report", setOf(
        ResourceItem(setOf(), "${MD}drawable/bug_report.xml", -1, -1),
      ))
    }

@ResourceContentHash(1858752300)
internal val Res.drawable.cloud_download: DrawableResource by lazy {
      DrawableResource("drawable:cloud_download", setOf(
        ResourceItem(setOf(), "${MD}drawable/cloud_download.xml", -1, -1),
      ))
    }

@ResourceContentHash(46184362)
internal val Res.drawable.contract_edit: DrawableResource by lazy {
      DrawableResource("drawable:contract_edit", setOf(
        ResourceItem(setOf(), "${MD}drawable/contract_edit.xml", -1, -1),
      ))
    }

@ResourceContentHash(-1922635240)
internal val Res.drawable.crosstrainer: DrawableResource by lazy {
      DrawableResource("drawable:crosstrainer", setOf(
        ResourceItem(setOf(), "${MD}drawable/crosstrainer.xml", -1, -1),
      ))
    }

@ResourceContentHash(-2070238645)
internal val Res.drawable.csv: DrawableResource by lazy {
      DrawableResource("drawable:csv", setOf(
        ResourceItem(setOf(), "${MD}drawable/csv.xml", -1, -1),
      ))
    }

@ResourceContentHash(215195977)
internal val Res.drawable.data_table: DrawableResource by lazy {
      DrawableResource("drawable:data_table", setOf(
        ResourceItem(setOf(), "${MD}drawable/data_table.xml", -1, -1),
      ))
    }

@ResourceContentHash(172522550)
internal val Res.drawable.data_thresholding: DrawableResource by lazy {
      DrawableResource("drawable:data_thresholding", setOf(
        ResourceItem(setOf(), "${MD}drawable/data_thresholding.xml", -1, -1),
      ))
    }

@ResourceContentHash(764401973)
internal val Res.drawable.file_export: DrawableResource by lazy {
      DrawableResource("drawable:file_export", setOf(
        ResourceItem(setOf(), "${MD}drawable/file_export.xml", -1, -1),
      ))
    }

@ResourceContentHash(-86648107)
internal val Res.drawable.file_json: DrawableResource by lazy {
      DrawableResource("drawable:file_json", setOf(
        ResourceItem(setOf(), "${MD}drawable/file_json.xml", -1, -1),
      ))
    }

@ResourceContentHash(504566444)
internal val Res.drawable.icon: DrawableResource by lazy {
      // Unlike most entries, this path ends in .png rather than .xml. The path is used as written,
      // so here it resolves to MD + "drawable/icon.png", and a changed file extension must be
      // matched in this string.
      DrawableResource("drawable:icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/icon.png", -1, -1),
      ))
    }

@ResourceContentHash(-363820296)
internal val Res.drawable.key: DrawableResource by lazy {
      DrawableResource("drawable:key", setOf(
        ResourceItem(setOf(), "${MD}drawable/key.xml", -1, -1),
      ))
    }

@ResourceContentHash(-1434958263)
internal val Res.drawable.logo: DrawableResource by lazy {
      // Another .png entry; icon, logo, o2_icon and smo2_icon are the four entries in this file
      // that point at PNG files, and all others point at .xml files.
      DrawableResource("drawable:logo", setOf(
        ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1),
      ))
    }

@ResourceContentHash(716560885)
internal val Res.drawable.mail_asterisk: DrawableResource by lazy {
      DrawableResource("drawable:mail_asterisk", setOf(
        ResourceItem(setOf(), "${MD}drawable/mail_asterisk.xml", -1, -1),
      ))
    }

@ResourceContentHash(-2101401835)
internal val Res.drawable.menu_book: DrawableResource by lazy {
      DrawableResource("drawable:menu_book", setOf(
        ResourceItem(setOf(), "${MD}drawable/menu_book.xml", -1, -1),
      ))
    }

@ResourceContentHash(85454616)
internal val Res.drawable.o2_icon: DrawableResource by lazy {
      // Also a .png file. o2_icon and smo2_icon are separate entries with separate paths, so
      // changing one image leaves the other untouched.
      DrawableResource("drawable:o2_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/o2_icon.png", -1, -1),
      ))
    }

@ResourceContentHash(982660995)
internal val Res.drawable.password: DrawableResource by lazy {
      DrawableResource("drawable:password", setOf(
        ResourceItem(setOf(), "${MD}drawable/password.xml", -1, -1),
      ))
    }

@ResourceContentHash(-1853950438)
internal val Res.drawable.pest_control: DrawableResource by lazy {
      DrawableResource("drawable:pest_control", setOf(
        ResourceItem(setOf(), "${MD}drawable/pest_control.xml", -1, -1),
      ))
    }

@ResourceContentHash(714757613)
internal val Res.drawable.picture_as_pdf: DrawableResource by lazy {
      DrawableResource("drawable:picture_as_pdf", setOf(
        ResourceItem(setOf(), "${MD}drawable/picture_as_pdf.xml", -1, -1),
      ))
    }

@ResourceContentHash(439578709)
internal val Res.drawable.restore_from_trash: DrawableResource by lazy {
      DrawableResource("drawable:restore_from_trash", setOf(
        ResourceItem(setOf(), "${MD}drawable/restore_from_trash.xml", -1, -1),
      ))
    }

@ResourceContentHash(1845605682)
internal val Res.drawable.rowing: DrawableResource by lazy {
      DrawableResource("drawable:rowing", setOf(
        ResourceItem(setOf(), "${MD}drawable/rowing.xml", -1, -1),
      ))
    }

@ResourceContentHash(1201123698)
internal val Res.drawable.running: DrawableResource by lazy {
      DrawableResource("drawable:running", setOf(
        ResourceItem(setOf(), "${MD}drawable/running.xml", -1, -1),
      ))
    }

@ResourceContentHash(1645471018)
internal val Res.drawable.sensors: DrawableResource by lazy {
      DrawableResource("drawable:sensors", setOf(
        ResourceItem(setOf(), "${MD}drawable/sensors.xml", -1, -1),
      ))
    }

@ResourceContentHash(1731482204)
internal val Res.drawable.share: DrawableResource by lazy {
      DrawableResource("drawable:share", setOf(
        ResourceItem(setOf(), "${MD}drawable/share.xml", -1, -1),
      ))
    }

@ResourceContentHash(-220881733)
internal val Res.drawable.smo2_icon: DrawableResource by lazy {
      // The last of the four .png entries; its id "drawable:smo2_icon" and map key "smo2_icon"
      // must stay in step with the file name.
      DrawableResource("drawable:smo2_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/smo2_icon.png", -1, -1),
      ))
    }

@ResourceContentHash(-1724768366)
internal val Res.drawable.visibility: DrawableResource by lazy {
      DrawableResource("drawable:visibility", setOf(
        ResourceItem(setOf(), "${MD}drawable/visibility.xml", -1, -1),
      ))
    }

@ResourceContentHash(75901053)
internal val Res.drawable.visibility_off: DrawableResource by lazy {
      // visibility and visibility_off are two distinct files with their own ids, not one resource
      // with a state, so code that toggles between them must choose the property itself.
      DrawableResource("drawable:visibility_off", setOf(
        ResourceItem(setOf(), "${MD}drawable/visibility_off.xml", -1, -1),
      ))
    }

/**
 * Callers must opt in to InternalResourceApi to use this. It puts 39 name-to-resource pairs into
 * the caller's map, one for each property above. Keys are the bare names without the "drawable:"
 * prefix, so "bike" maps to the resource whose id is "drawable:bike".
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading each property here triggers its lazy build, so after this call every drawable in the
  // file has been constructed. put replaces any value already stored under the same key, so in a
  // map shared with other collectors, whichever entry is added last wins.
  map.put("account_balance", Res.drawable.account_balance)
  map.put("account_box", Res.drawable.account_box)
  map.put("battery_0", Res.drawable.battery_0)
  map.put("battery_1", Res.drawable.battery_1)
  map.put("battery_2", Res.drawable.battery_2)
  map.put("battery_3", Res.drawable.battery_3)
  map.put("battery_4", Res.drawable.battery_4)
  map.put("battery_5", Res.drawable.battery_5)
  map.put("battery_6", Res.drawable.battery_6)
  map.put("battery_alert", Res.drawable.battery_alert)
  map.put("battery_full", Res.drawable.battery_full)
  map.put("bike", Res.drawable.bike)
  map.put("browse_activity", Res.drawable.browse_activity)
  map.put("bug_report", Res.drawable.bug_report)
  map.put("cloud_download", Res.drawable.cloud_download)
  map.put("contract_edit", Res.drawable.contract_edit)
  map.put("crosstrainer", Res.drawable.crosstrainer)
  map.put("csv", Res.drawable.csv)
  map.put("data_table", Res.drawable.data_table)
  map.put("data_thresholding", Res.drawable.data_thresholding)
  map.put("file_export", Res.drawable.file_export)
  map.put("file_json", Res.drawable.file_json)
  // The key is the bare name, so "icon" refers to the .png entry. No key repeats within this list,
  // so no entry here overwrites another from the same list.
  map.put("icon", Res.drawable.icon)
  map.put("key", Res.drawable.key)
  map.put("logo", Res.drawable.logo)
  map.put("mail_asterisk", Res.drawable.mail_asterisk)
  map.put("menu_book", Res.drawable.menu_book)
  map.put("o2_icon", Res.drawable.o2_icon)
  map.put("password", Res.drawable.password)
  map.put("pest_control", Res.drawable.pest_control)
  map.put("picture_as_pdf", Res.drawable.picture_as_pdf)
  map.put("restore_from_trash", Res.drawable.restore_from_trash)
  map.put("rowing", Res.drawable.rowing)
  map.put("running", Res.drawable.running)
  map.put("sensors", Res.drawable.sensors)
  map.put("share", Res.drawable.share)
  map.put("smo2_icon", Res.drawable.smo2_icon)
  map.put("visibility", Res.drawable.visibility)
  // This is the last pair. A property with no put line in this function would still work through
  // its property but could not be found by name in the map, so new entries need both parts.
  map.put("visibility_off", Res.drawable.visibility_off)
}

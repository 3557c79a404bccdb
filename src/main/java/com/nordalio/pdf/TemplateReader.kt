/*
 * Converts a page-layout template between JSON text and the TemplateDoc model, and builds a fixed
 * three-page default template in code. readTemplate and buildTemplate both decode raw bytes as
 * text and pass it to readJson, which is the single decoding path in this class. writeJson is its
 * counterpart and writes every property, so a template saved from buildDefaultTemplate can be
 * edited and read back. buildDefaultTemplate assembles each page as a tree of row, column, text,
 * image and diagram elements, then adds the named styles at the end. Double-brace placeholders
 * such as {{person.surname}} stay as literal text here; nothing in this class substitutes them.
 */
package com.nordalio.pdf

import kotlinx.serialization.json.Json
import nordalio.composeapp.generated.resources.Res

/**
 * User can change the default layout by defining a new document structure which is defined by JSON.
 *
 * class for reading a user defined document structure from json format and converting it
 * to the internal document model. In addition functions are provided to create the default
 * template and to write a template as JSON.
 */
class TemplateReader() {
    /**
     * create internal document model from JSON datasource
     * @param resPath path to the resource.
     */
    suspend fun readTemplate(resPath:String): TemplateDoc{
        // Res.readBytes is the generated Compose resources accessor and suspends while loading,
        // which is why readTemplate itself must be suspend; resPath is a path inside the bundled
        // resources, not a file system path.
        val bytes:ByteArray = Res.readBytes(resPath)
        // decodeToString reads the bytes as UTF-8 and replaces malformed sequences instead of
        // throwing, so a wrongly encoded template either fails later in the JSON parser or decodes
        // with odd characters.
        val jsonText = bytes.decodeToString()
        // Any syntax or schema error surfaces from readJson as a kotlinx.serialization exception;
        // nothing here catches it, so callers see the failure directly.
        return readJson(jsonText)
    }
    /**
     * Same decoding path as readTemplate, but for bytes the caller already holds; there is no
     * resource lookup, and errors from readJson pass through unchanged.
     */
    suspend fun buildTemplate(bytes:ByteArray): TemplateDoc {
        val jsonText = bytes.decodeToString()
        return readJson(jsonText)
    }

    /**
     * build the default document template. once it is available it could be loaded from a resource.
     * for development the template can be saved to a json file
     */
    fun buildDefaultTemplate():TemplateDoc{
        // Styles are only added after all three pages are built; each name in this list has to
        // match the style name given to elements, or those elements get no matching style.
        val styles = mutableListOf<TemplateStyle>()

        // Pages are appended in the order they are built, so the list order gives page order:
        // page1, page2, then page3.
        val pages  = mutableListOf<TemplatePage>()


        // header content ###################################################################################
        var r = mutableListOf<TemplateElement>()
        // The row is created with the empty list r and filled afterwards; reassigning r for the
        // footer starts a new list and leaves the one given to headerRow unchanged. The same
        // create, attach, then fill pattern is used for every container below.
        val headerRow= TemplateElement(Tags.ROW.value,"header", content= r)
        // The second argument is a style name defined at the end of this method, here htext; the
        // embedded \n splits the heading over two lines, and the placeholder is stored unresolved.
        r.add(TemplateElement(Tags.TEXT.value,"htext","{{account.name}}\nLeistungsdiagnostik"))
        // The image element passes only a value and no style name argument.
        r.add(TemplateElement(Tags.IMAGE.value, value = "logo"))

        // footer content ###################################################################################
        r = mutableListOf<TemplateElement>()
        // The five footer cells use three styles that differ only in alignment: ftextl sets none,
        // ftext is centred and ftextr right-aligned, so the cells run left, centre, centre, right,
        // right.
        val footerRow= TemplateElement(Tags.ROW.value,"footer", content = r)
        r.add(TemplateElement(Tags.TEXT.value,"ftextl","{{account.name}}"))
        r.add(TemplateElement(Tags.TEXT.value,"ftext","{{account.address}}"))
        r.add(TemplateElement(Tags.TEXT.value,"ftext","{{account.phone}}"))
        r.add(TemplateElement(Tags.TEXT.value,"ftextr","{{account.email}}"))
        r.add(TemplateElement(Tags.TEXT.value,"ftextr","{{account.homepage}}"))

        // Page 1 ###################################################################################
        var c0 = mutableListOf<TemplateElement>()

        // The page gets its own content list c0, which keeps receiving elements after the
        // TemplatePage call; the later reassignment of c0 for page 2 leaves this page's list as it
        // is.
        val page1 =
            TemplatePage(
                // A4 - Portrait paper format with 96dpi
                getA4Size(),
                TemplateMargin("30mm",top="20mm"),
                "0",
                content = c0,
            )
        pages.add(page1)
        var r1 = mutableListOf<TemplateElement>()
        // Every page opens with a box row holding the person's name on the left (btextl) and the
        // page label on the right (btextr); pages 2 and 3 repeat this block.
        c0.add(TemplateElement(Tags.ROW.value,"box",content=r1)) // Box All
            // Name Box
        r1.add( TemplateElement(Tags.TEXT.value,"btextl","{{person.fullname}}"))
        // {{pagenumber}} is a placeholder like the others, so the same text is used on every page
        // and the number is not fixed here.
        r1.add( TemplateElement(Tags.TEXT.value,"btextr","Seite {{pagenumber}}"))
        var c1 = mutableListOf<TemplateElement>()
        // This row has no style name; it only places the two 2cols columns side by side, and at
        // 50% each they span 100% of the row.
        c0.add(TemplateElement(Tags.ROW.value,content=c1))
            var c1r1 = mutableListOf<TemplateElement>()
            // The indentation mirrors the nesting: c1r1 is this column's content and each new c1r2
            // is one label/field row stacked inside it.
            c1.add(TemplateElement(Tags.COLUMN.value,"2cols", content = c1r1))
                var c1r2 = mutableListOf<TemplateElement>()
                // Each trow holds one label and one field, both styled 50% wide, so 50% + 50%
                // fills the row; trow also centres its cells vertically.
                c1r1.add(TemplateElement(Tags.ROW.value,"trow",content = c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label","Name:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.surname}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow",content = c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label","Vorname:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.firstname}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow",content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label","Geb. Datum:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.dob}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow",content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label","Größe/Gewicht:"))
                // Height and weight are the only pair whose value side is a nested unstyled row,
                // holding two field texts instead of a single field.
                var c1rr = mutableListOf<TemplateElement>()
                c1r2.add(TemplateElement(Tags.ROW.value,content = c1rr))
                c1rr.add(TemplateElement(Tags.TEXT.value,"field","{{person.height_with_unit}}"))
                c1rr.add(TemplateElement(Tags.TEXT.value,"field","{{person.weight_with_unit}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow", content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label","Geschlecht:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.gender}}"))
            // Reassigning c1r1 starts the right-hand column; the left column keeps the five rows
            // built above, and both are children of the same c1 row.
            c1r1 = mutableListOf<TemplateElement>()
            c1.add(TemplateElement(Tags.COLUMN.value,"2cols", content = c1r1))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow", content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label", "BMI:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field", "{{person.bmi}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow", content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label", "Testbeginn:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field", "{{diagnostic.firstload_with_unit}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow", content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label", "Steigerung:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field", "{{diagnostic.loadstep_with_unit}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow", content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label", "Testende:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field", "{{diagnostic.lastload_with_unit}}"))
                c1r2 = mutableListOf<TemplateElement>()
                c1r1.add(TemplateElement(Tags.ROW.value,"trow", content=c1r2))
                c1r2.add(TemplateElement(Tags.TEXT.value,"label", "Sportart:"))
                c1r2.add(TemplateElement(Tags.TEXT.value,"field", "{{diagnostic.type}}"))
        // Test Date Box
        c1 = mutableListOf<TemplateElement>()
        // c1 is reused for a new list; the earlier list still belongs to the two-column row
        // already added to c0.
        c0.add(TemplateElement(Tags.ROW.value,"box", content = c1))

        c1.add(TemplateElement(Tags.TEXT.value,"btextl", "Messdatum"))
        c1.add(TemplateElement(Tags.TEXT.value,"btextl", "{{diagnostic.date}}"))
        c1.add(TemplateElement(Tags.TEXT.value,"btextl", "{{diagnostic.time}}"))
        // Diagram Box
        c1 = mutableListOf<TemplateElement>()
        c0.add(TemplateElement(Tags.ROW.value,"box", content = c1))
        c1.add(TemplateElement(Tags.TEXT.value,"btextl","Leistungskurve"))
        // The diagram is added to the page content itself, after the title box and not inside it,
        // and is given no style name argument.
        c0.add( TemplateElement(Tags.DIAGRAM.value))


        // Page 2 ###################################################################################
        c0 = mutableListOf<TemplateElement>()
        val page2 = TemplatePage(
            getA4Size(),
            TemplateMargin("30mm",top="20mm"),
            "0",
            content = c0,
        )
        // Page 2 uses the same size and margin arguments as page 1.
        pages.add(page2)

        c1 = mutableListOf<TemplateElement>()
        c0.add(TemplateElement(Tags.ROW.value,"box",content=c1)) // Box All

        // Name Box
        c1.add( TemplateElement(Tags.TEXT.value,"btextl","{{person.fullname}}"))
        c1.add( TemplateElement(Tags.TEXT.value,"btextr","Seite {{pagenumber}}"))
        c1 = mutableListOf<TemplateElement>()
        // Page 2 uses a shorter two-column block: two rows per column instead of five, with date
        // and time in the right-hand column instead of in a separate box.
        c0.add(TemplateElement(Tags.ROW.value,content=c1))
        c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.COLUMN.value,"2cols", content = c1r1))
        // Name Column
            c1r2 = mutableListOf<TemplateElement>()
            c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
            c1r2.add(TemplateElement(Tags.TEXT.value,"label","Name:"))
            c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.surname}}"))
            c1r2 = mutableListOf<TemplateElement>()
            c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
            c1r2.add(TemplateElement(Tags.TEXT.value,"label","Vorname:"))
            c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.firstname}}"))
        // Datum Column
        c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.COLUMN.value,"2cols", content = c1r1))
            c1r2 = mutableListOf<TemplateElement>()
            c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
            c1r2.add(TemplateElement(Tags.TEXT.value,"label","Messdatum:"))
            c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{diagnostic.date}}"))
            c1r2 = mutableListOf<TemplateElement>()
            c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
            c1r2.add(TemplateElement(Tags.TEXT.value,"label","Uhrzeit:"))
            c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{diagnostic.time}}"))

        // Table Box
        c1 = mutableListOf<TemplateElement>()
        c0.add(TemplateElement(Tags.ROW.value,"box",content=c1))
        c1.add( TemplateElement(Tags.TEXT.value,"btextl","Analyseübersicht / Trainingsempfehlung"))
        // Table
        c1 = mutableListOf<TemplateElement>()
        // The table is a column of rows: the th header row followed by five data rows, each with
        // five cells styled 20% wide, so every row sums to 5 × 20% = 100%.
        c0.add( TemplateElement(Tags.COLUMN.value,"table", content=c1))
        // Table header row
        c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.ROW.value,"th", content = c1r1))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","Stufe"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","min. Puls"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","max. Puls"))
            // The load unit is a placeholder inside the header text, so the last two column titles
            // take whatever unit value the data supplies.
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","min. {{diagnostic.load_unit}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","max. {{diagnostic.load_unit}}"))
        // Table datarows
        c1r1 = mutableListOf<TemplateElement>()
        // Adjacent rows share thresholds: each row's max columns reuse the keys of the next row's
        // min columns, for example REG ends at th_reg and GLA1 starts at th_reg. Renaming a
        // threshold key means changing it in both rows.
        c1.add(TemplateElement(Tags.ROW.value,"tr1", content = c1r1))
            // The zone name cell uses centred ttext; the four numeric cells use right-aligned
            // ttextr.
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","REG"))
            // REG starts at th_min and the last row ends at th_max, so the five rows run from
            // th_min to th_max, each row starting where the previous one ends.
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_min.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_reg.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_min.load}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_reg.load}}"))
        c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.ROW.value,"tr2", content = c1r1))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","GLA1"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_reg.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_gla.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_reg.load}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_gla.load}}"))
            c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.ROW.value,"tr3", content = c1r1))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","GLA2"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_gla.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_begin.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_gla.load}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_begin.load}}"))
            c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.ROW.value,"tr4", content = c1r1))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","IANS"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_begin.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_end.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_begin.load}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_end.load}}"))
            c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.ROW.value,"tr5", content = c1r1))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttext","WSA/EB"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_end.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_max.heartrate}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_ian_end.load}}"))
            c1r1.add(TemplateElement(Tags.TEXT.value,"ttextr","{{diagnostic.th_max.load}}"))
        // The summary paragraph is added to the page content after the table column, so it follows
        // the table; its placeholders are also left unresolved.
        c0.add(TemplateElement(Tags.TEXT.value,"textflow",
            "Die Individuelle Anaerobe Schwelle (IANS) konnte bei einem Puls von {{diagnostic.th_ians.heartrate}} Schlägen pro Minute sowie bei einer {{diagnostic.load_unitname}} von {{diagnostic.th_ians.load_with_unit}} ermittelt werden."))

        // Page 3 ###################################################################################
        c0 = mutableListOf<TemplateElement>()

        // Page 3 repeats page 2's size, margins and opening blocks.
        val page3 = TemplatePage(
            getA4Size(),
            TemplateMargin("30mm",top="20mm"),
            "0",
            content = c0,
        )
        pages.add(page3)

        c1 = mutableListOf<TemplateElement>()
        c0.add(TemplateElement(Tags.ROW.value,"box",content=c1)) // Box All


        // Name Box
        c1.add( TemplateElement(Tags.TEXT.value,"btextl","{{person.fullname}}"))
        c1.add( TemplateElement(Tags.TEXT.value,"btextr","Seite {{pagenumber}}"))
        c1 = mutableListOf<TemplateElement>()
        c0.add(TemplateElement(Tags.ROW.value,content=c1))
        c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.COLUMN.value,"2cols", content = c1r1))
        // Name Column
        c1r2 = mutableListOf<TemplateElement>()
        c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
        c1r2.add(TemplateElement(Tags.TEXT.value,"label","Name:"))
        c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.surname}}"))
        c1r2 = mutableListOf<TemplateElement>()
        c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
        c1r2.add(TemplateElement(Tags.TEXT.value,"label","Vorname:"))
        c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{person.firstname}}"))
        // Datum Column
        c1r1 = mutableListOf<TemplateElement>()
        c1.add(TemplateElement(Tags.COLUMN.value,"2cols", content = c1r1))
        c1r2 = mutableListOf<TemplateElement>()
        c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
        c1r2.add(TemplateElement(Tags.TEXT.value,"label","Messdatum:"))
        c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{diagnostic.date}}"))
        c1r2 = mutableListOf<TemplateElement>()
        c1r1.add(TemplateElement(Tags.ROW.value,"trow", content = c1r2))
        c1r2.add(TemplateElement(Tags.TEXT.value,"label","Uhrzeit:"))
        c1r2.add(TemplateElement(Tags.TEXT.value,"field","{{diagnostic.time}}"))

        // Sequences Box
        c1 = mutableListOf<TemplateElement>()
        // Page 3 has no table or diagram; after this title box it alternates a textbold heading
        // and a textflow paragraph for each zone, in the same order as the table rows on page 2.
        c0.add(TemplateElement(Tags.ROW.value,"box",content=c1))
        c1.add( TemplateElement(Tags.TEXT.value,"btextl","Analyseübersicht / Trainingsempfehlung"))

        // textbold has font size 14, 5mm padding above and 0 below; the paragraph that follows
        // uses textflow with font size 12.
        c0.add(TemplateElement(Tags.TEXT.value,"textbold","REG"))
        // The + concatenation only splits the source lines; the result is one string, and no line
        // breaks are inserted into it.
        c0.add(TemplateElement(Tags.TEXT.value,"textflow",
                                "Das Absolvieren von Trainingseinheiten im regenerativen " +
                "Bereich dient der aktiven Regeneration. Durch die lockere Bewegung sowie die " +
                "unterschwellige Belastungsintensität entsteht eine höhere Durchblutung und somit " +
                "auch eine vermehrte Sauerstoffversorgung in der Muskulatur. Dies hilft " +
                "nachhaltig bei einer schnelleren und besseren Erholung."))
        c0.add(TemplateElement(Tags.TEXT.value,"textbold","GLA1"))
        c0.add(TemplateElement(Tags.TEXT.value,"textflow",
            "Das regelmäßige absolvieren von Trainingseinheiten im GLA1 Bereich bringt viele " +
            "Vorteile mit sich. So wird der Fettstoffwechsel verbessert, das Herz-Kreislaufsystem " +
            "gestärkt, die Kapillarisierung verbessert, die Atemmuskulatur wird gestärkt und des " +
            "weiteren helfen GLA1 Einheiten beim Stressabbau, haben einen positiven Einfluss auf die " +
            "Entspannung und verbessern die Konzentration sowie die Schlafqualität."))
        c0.add(TemplateElement(Tags.TEXT.value,"textbold","GLA2"))
        c0.add(TemplateElement(Tags.TEXT.value,"textflow",
            "Ein Training im GLA2 Bereich steigert die VO2max, führt zu einem höheren Schlagvolumen " +
            "im Herzen, verbessert den Glykogenstoffwechsel und sorgt für eine Ökonomisierung im Rahmen " +
            "der Kohlenhydrat – Energiegewinnung. Aber auch eine Verbesserung in der Tempohärte sowie eine " +
            "verbesserte mentale Belastbarkeit sind Vorteile, die dass Training im GLA2 Bereich mit sich " +
            "bringen."))
        c0.add(TemplateElement(Tags.TEXT.value,"textbold","IANS"))
        c0.add(TemplateElement(Tags.TEXT.value,"textflow",
            "Durch Trainingseinheiten im Bereich der individuellen anaeroben Schwelle (IANS) kommt es zu einer " +
            "Erhöhung der individuellen anaeroben Schwelle und somit zu einer signifikanten Leistungssteigerung. " +
            "Man kann nun länger und schneller unter aeroben Bedingungen arbeiten. Auch der VO2max Wert wird verbessert, " +
            "mehr Mitochondrien gebildet sowie die Durchblutung der Muskelfasern gesteigert. Kurz gesagt ist ein Training " +
            "an der IANS ein Leistungstraining pur. Es verbessert Tempo, Ausdauer, Effizienz und die mentale Stärke."))
        c0.add(TemplateElement(Tags.TEXT.value,"textbold","EB/WSA"))
        c0.add(TemplateElement(Tags.TEXT.value,"textflow",
            "Beim Training im Entwicklungsbereich wird eine Optimierung der anaeroben Energiebereitstellung hervorgerufen. " +
            "Der Körper lernt trotz höherer Laktatkonzentration leistungsfähig zu bleiben und Laktat schneller abzubauen. " +
            "Er lernt mehr Kohlenhydrat zu speichern und ökonomisiert deren Nutzung. Auf der mentalen Seite stellt sich eine " +
            "Steigerung der mentalen Belastbarkeit sowie des eigenen Selbstvertrauens ein."))

        // Stylesheets ###################################################################################
        val noBorder = TemplateBorder(all = TemplateLine(width = "0"))
        // noBorder, a zero-width line applied to all sides, is passed as the same instance to
        // every style below that sets a border.
        styles.add(TemplateStyle("img", bgcolor = "0xFFFFFF", border = noBorder, width = "20%"))
        // Header and footer heights are fixed lengths, 35mm and 15mm, while most widths below are
        // percentages.
        styles.add(TemplateStyle("header", bgcolor = "0xFF0000", border = noBorder, height = "35mm"))
        styles.add(TemplateStyle("footer", bgcolor = "0xFF0000", border = noBorder, height = "15mm"))
        // ftext, ftextl and ftextr share colour, font size 8 and 5mm top padding; only halign
        // differs.
        styles.add(TemplateStyle("ftext", color = "0xFFFFFF", fontSize = "8",
            padding = TemplateMargin(top = "5mm"), halign = HAlign.CENTER.value))
        styles.add(TemplateStyle("ftextl", color = "0xFFFFFF", fontSize = "8",
            padding = TemplateMargin(top = "5mm")))
        styles.add(TemplateStyle("ftextr", color = "0xFFFFFF", fontSize = "8",
            padding = TemplateMargin(top = "5mm"), halign = HAlign.RIGHT.value))
        // htext is 80% wide, which leaves 20% of the header row, the width given to the img style.
        styles.add(TemplateStyle("htext", color = "0xFFFFFF", border = noBorder, fontSize = "24", width = "80%",
            padding = TemplateMargin(top = "5mm")))
        styles.add(TemplateStyle("btext", color = "0xFFFFFF", fontSize = "12",
            padding = TemplateMargin(top = "5mm"), halign = HAlign.CENTER.value))
        // btextl and btextr, used by the name box on every page, differ only in alignment; btextl
        // also styles the box titles.
        styles.add(TemplateStyle("btextl", color = "0xFFFFFF", fontSize = "12",
            padding = TemplateMargin(top = "5mm")))
        styles.add(TemplateStyle("btextr", color = "0xFFFFFF", fontSize = "12",
            padding = TemplateMargin(top = "5mm"), halign = HAlign.RIGHT.value))
        // box spans 100% and adds a 5mm left margin.
        styles.add(TemplateStyle("box", bgcolor = "0xFF0000", border = noBorder, width = "100%",
            margin = TemplateMargin(left = "5mm")))
        // 2cols at 50%: the two columns in each page's info row add up to 100%.
        styles.add(TemplateStyle("2cols", width = "50%", margin = TemplateMargin(top = "5mm")))
        styles.add(TemplateStyle("trow", padding = TemplateMargin(top = "1mm"), valign = VAlign.CENTER.value))
        // label is right-aligned with 5mm right padding and field is left-aligned, so each pair
        // meets in the middle of its trow with a gap between them.
        styles.add(TemplateStyle("label", color = "0", fontSize = "12", width = "50%",
            padding = TemplateMargin(right = "5mm"), halign = HAlign.RIGHT.value))
        styles.add(TemplateStyle("field", color = "0", border = noBorder, fontSize = "12", width = "50%",
            padding = TemplateMargin(top = "2mm"), halign = HAlign.LEFT.value))
        styles.add(TemplateStyle("label2", color = "0", fontSize = "12", width = "25%",
            padding = TemplateMargin(right = "5mm"), halign = HAlign.RIGHT.value))
        styles.add(TemplateStyle("field2", color = "0", border = noBorder, fontSize = "12", width = "25%",
            padding = TemplateMargin(top = "2mm"), halign = HAlign.LEFT.value))
        // diagram gives a percentage height, 50%, unlike header and footer, which use millimetres.
        styles.add(TemplateStyle("diagram", border = noBorder, width = "100%", height = "50%",
            padding = TemplateMargin(top = "5mm")))
        styles.add(TemplateStyle("table", width = "100%", margin = TemplateMargin(top = "5mm")))
        // th is added with no settings, so the header row's style name still has a matching entry.
        styles.add(TemplateStyle("th"))
        // table rows with transparent background colors
        styles.add(TemplateStyle("tr1", bgcolor = "0x3000FFFF"))
        // tr1 to tr5 each give one table data row its own background; the names must match the row
        // styles used on page 2.
        styles.add(TemplateStyle("tr2", bgcolor = "0x3000FF00"))
        styles.add(TemplateStyle("tr3", bgcolor = "0x30FFFF00"))
        styles.add(TemplateStyle("tr4", bgcolor = "0x307F00FF"))
        styles.add(TemplateStyle("tr5", bgcolor = "0x30FF0000"))
        // ttext and ttextr differ only in horizontal alignment: centred versus right.
        styles.add(TemplateStyle("ttext", border = noBorder, width = "20%", padding = TemplateMargin(top = "3mm"),
            halign = HAlign.CENTER.value, valign = VAlign.CENTER.value))
        styles.add(TemplateStyle("ttextr", border = noBorder, width = "20%", padding = TemplateMargin(top = "3mm"),
            halign = HAlign.RIGHT.value, valign = VAlign.CENTER.value))
        // textflow has font size 12 and 5mm top padding.
        styles.add(TemplateStyle("textflow", color = "0", fontSize = "12",
            padding = TemplateMargin(top = "5mm")))
        // textbold sets bottom padding to 0 explicitly and 5mm above.
        styles.add(TemplateStyle("textbold", color = "0", fontSize = "14",
            padding = TemplateMargin(bottom = "0", top = "5mm")))

        // The header and footer rows are given once at document level, not per page, so every page
        // uses the same pair. The styles go in as the document's styles, and elements refer to
        // them by name.
        return TemplateDoc( pages, header = headerRow, footer = footerRow, styles=styles )
    }

    /**
     * default paper dimensions rendered with 96dpi
     */
    fun getA4Size(): TemplateSize {
        // The size is given as bare numbers without units, unlike the mm margins; all three
        // default pages call this, so changing it resizes every page.
        return TemplateSize("792", "1120")
    }

    fun writeJson(doc:TemplateDoc):String{
        // The serializer is the generated one for TemplateDoc, the same one readJson uses, so
        // output from here uses the property names readJson expects.
        val serializer = TemplateDoc.serializer()

        // A new Json configuration is built on every call; none is shared with readJson.
        val jsonFormat = Json{
            ignoreUnknownKeys = true
            explicitNulls = false
            // encodeDefaults writes every property, including ones still at their default. A
            // template saved from buildDefaultTemplate therefore lists all available options for the
            // user to edit. explicitNulls = false leaves null properties out instead of writing
            // "null", and ignoreUnknownKeys only matters when decoding.
            encodeDefaults = true
            // prettyPrint indents the output so a saved template can be read and edited by hand.
            prettyPrint = true
        }
        return jsonFormat.encodeToString(serializer,doc)
    }
    /**
     * Every decoding path in this class ends here: unknown keys are skipped, absent properties
     * with defaults take those defaults, and malformed JSON or a missing required property throws.
     */
    fun readJson(jsonText:String):TemplateDoc{
        val serializer = TemplateDoc.serializer()
        val jsonFormat = Json{
            ignoreUnknownKeys = true
            // With explicitNulls off, a nullable property left out of the input decodes as null
            // instead of making decoding fail.
            explicitNulls = false
            // encodeDefaults only affects encoding, so it changes nothing in this decoding
            // configuration.
            encodeDefaults = true
        }
        // The explicit serializer and the type argument both name TemplateDoc; the call parses the
        // whole text and returns the model.
        return jsonFormat.decodeFromString<TemplateDoc>(serializer,jsonText)
    }
}

/*
 * Parses X12 271 eligibility response text into a tree of interchange, transaction, information
 * source, receiver, subscriber, dependent and eligibility objects, and renders one interchange of
 * that tree as an HTML report. parse reads segments in order and keeps two things: a current-loop
 * state, and the most recently opened object at each level. Each segment is attached to whichever
 * parent was opened last. For HL segments, determineLoop picks the level by looking up the parent
 * ID in the tree built so far. translate then walks the tree, HTML-escaping raw element values and
 * handing coded elements to the inherited translator.
 */
package com.norsalor.edi.e271v5010;

import com.norsalor.edi.EDIDelimiter;
import com.norsalor.edi.EDIParser;
import com.norsalor.edi.EDIParserSegment;
import com.norsalor.edi.EDISegment;
import com.norsalor.edi.UnExpectedSegmentException;
import com.norsalor.edi.e271v5010.seg.Beneficiary;
import com.norsalor.edi.e271v5010.seg.BenefitRelatedEntityName;
import com.norsalor.edi.e271v5010.seg.EDI271X279Segment;
import com.norsalor.edi.e271v5010.seg.Eligibility;
import com.norsalor.edi.e271v5010.seg.EligibilityAdditionalInformation;
import com.norsalor.edi.e271v5010.seg.InformationReceiver;
import com.norsalor.edi.e271v5010.seg.InformationSource;
import com.norsalor.edi.e271v5010.seg.Subscriber;
import com.norsalor.edi.e271v5010.seg.Transaction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Supplies the 271 version 5010 parse and translate steps on top of EDIParser; delimiter,
 * ediSegmentArray and translator are inherited fields that both steps rely on.
 */
public class EDI271ParserX279 extends EDIParser {

    /**
     * Parser states named after the 271 loops: A is the information source, B the receiver, C the
     * subscriber, D the dependent. 2000 is the HL level, 2100 its name, 2110 an eligibility (EB)
     * and 2120 a benefit-related entity under it. NONE is the starting state and also the result
     * of an unmatched HL parent.
     */
    private enum Loop {
        NONE, Loop2000A, Loop2100A, Loop2000B, Loop2100B, Loop2000C, Loop2100C, Loop2110C, Loop2120C, Loop2000D, Loop2100D, Loop2110D, Loop2120D
    }

    /**
     * Both file-name constructors pass false to the base class, the same slot that the bByContent
     * constructors fill from their caller.
     */
    public EDI271ParserX279(String sFileName) throws IOException, UnExpectedSegmentException {
        super(false, sFileName);
    }

    public EDI271ParserX279(String sFileName, EDIDelimiter delim) throws FileNotFoundException, UnExpectedSegmentException, IOException {
        super(false, sFileName, delim);
    }

    /**
     * bByContent is forwarded unchanged with sSource, so the base class decides how sSource is
     * read.
     */
    public EDI271ParserX279(boolean bByContent, String sSource) throws IOException, UnExpectedSegmentException {
        super(bByContent, sSource);
    }

    public EDI271ParserX279(boolean bByContent, String sSource, EDIDelimiter delim) throws FileNotFoundException, UnExpectedSegmentException, IOException {
        super(bByContent, sSource, delim);
    }

    @Override
    protected void parse(String[] sLines) throws UnExpectedSegmentException {
        // The loop state changes only on HL, NM1 and EB segments; every other segment is routed by
        // the state those three left behind.
        Loop loop = Loop.NONE;
        // Starts with an empty array so determineLoop, which scans ediSegmentArray, cannot see
        // interchanges from an earlier parse. Typed as EDI271X279Segment[] because determineLoop
        // casts every element to that type.
        ediSegmentArray = new EDI271X279Segment[0];
        // Current interchange; ISA replaces it, and GS, GE, IEA and ST attach to it, so any of
        // those read before the first ISA hits a null reference.
        EDI271X279Segment lastEDI271Segment = null;

        // Most recent object at each level of the hierarchy. A child segment is added to whatever
        // its parent reference holds at that moment, so a child read before its parent was opened
        // finds null.
        Transaction lastTransaction = null;
        InformationSource lastInformationSource = null;
        InformationReceiver lastInformationReceiver = null;
        Subscriber lastSubscriber = null;
        Beneficiary lastDependent = null;
        Eligibility lastEligibility = null;
        BenefitRelatedEntityName lastBenefitRelatedEntityName = null;
        EligibilityAdditionalInformation lastEligibilityAdditionalInformation = null;

        // Each entry is expected to hold one segment, without its segment terminator.
        for (String sLine : sLines) {
            // Removes surrounding whitespace such as leftover line breaks; lines that are empty
            // after trimming are skipped.
            sLine = sLine.trim();
            if (sLine.length() > 0) {
                // String.split treats its argument as a regular expression, so the element
                // delimiter passes through formatDelimiter first. split also drops trailing empty
                // elements, so a segment ending in empty fields yields fewer entries.
                EDISegment segment = new EDISegment(sLine.split(formatDelimiter(delimiter.getElementDelimiter())));
                // Element 0 is the segment identifier, e.g. "NM1" in NM1*PR*2*...; it selects the
                // branch below.
                String firstElement = segment.get(0);
                if ("AAA".equals(firstElement)) {
                    // AAA (request validation) can appear at several levels, so the current loop
                    // decides its owner. Loop2110C and Loop2110D both go to lastEligibility. Any
                    // loop not listed, including NONE and Loop2000B, raises
                    // UnExpectedSegmentException.
                    switch (loop) {
                        case Loop2000A:
                            lastInformationSource.getLoop2000A_AAAs().add(segment);
                            break;
                        case Loop2100A:
                            lastInformationSource.getLoop2100A_AAAs().add(segment);
                            break;
                        case Loop2100B:
                            lastInformationReceiver.getAAAs().add(segment);
                            break;
                        case Loop2100C:
                            lastSubscriber.getAAAs().add(segment);
                            break;
                        case Loop2110C:
                        case Loop2110D:
                            lastEligibility.getAAAs().add(segment);
                            break;
                        case Loop2100D:
                            lastDependent.getAAAs().add(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("BHT".equals(firstElement)) {
                    // BHT is taken to belong to the transaction opened by the last ST, whatever
                    // the loop state.
                    lastTransaction.setBHT(segment);
                } else if ("DMG".equals(firstElement)) {
                    // DMG is accepted only in a subscriber or dependent name loop (2100C or
                    // 2100D), i.e. after that level's NM1 and before its first EB.
                    switch (loop) {
                        case Loop2100C:
                            lastSubscriber.setDMG(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setDMG(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("DTP".equals(firstElement)) {
                    // DTP dates go to the subscriber, the dependent or the current eligibility,
                    // depending on the loop; in 2120 loops they are rejected.
                    switch (loop) {
                        case Loop2100C:
                            lastSubscriber.getDTPs().add(segment);
                            break;
                        case Loop2110C:
                        case Loop2110D:
                            lastEligibility.getDTPs().add(segment);
                            break;
                        case Loop2100D:
                            lastDependent.getDTPs().add(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("EB".equals(firstElement)) {
                    // The new Eligibility is built before the loop check, so it becomes
                    // lastEligibility even when the switch then throws.
                    lastEligibility = new Eligibility();
                    lastEligibility.setEB(segment);
                    // Every EB starts a new 2110 loop. For example, an EB read in 2120C (after a
                    // benefit entity's NM1) goes back to 2110C and is added to the same subscriber
                    // as a sibling of the earlier eligibility.
                    switch (loop) {
                        case Loop2100C:
                        case Loop2110C:
                        case Loop2120C:
                            loop = Loop.Loop2110C;
                            lastSubscriber.getEligibilities().add(lastEligibility);
                            break;
                        case Loop2110D:
                        case Loop2100D:
                        case Loop2120D:
                            loop = Loop.Loop2110D;
                            lastDependent.getEligibilities().add(lastEligibility);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("GE".equals(firstElement)) {
                    // GS and GE are stored on the interchange itself, not on a separate
                    // functional-group object.
                    lastEDI271Segment.setGE(segment);
                } else if ("GS".equals(firstElement)) {
                    lastEDI271Segment.setGS(segment);
                } else if ("HI".equals(firstElement)) {
                    switch (loop) {
                        case Loop2100C:
                            lastSubscriber.setHI(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setHI(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if (firstElement.equals("HL")) {
                    // HL02 (the parent ID) decides the level. The new HL is not yet in the tree
                    // when determineLoop searches it, so it can only match earlier HLs.
                    loop = determineLoop(ediSegmentArray, segment.get(2));
                    // Each HL opens a fresh object and hangs it under the last object of the level
                    // above. The loop stays at 2000X until that level's NM1 moves it to 2100X.
                    switch (loop) {
                        case Loop2000A:
                            lastInformationSource = new InformationSource();
                            lastInformationSource.setHL(segment);
                            lastTransaction.getInformationSources().add(lastInformationSource);
                            break;
                        case Loop2000B:
                            lastInformationReceiver = new InformationReceiver();
                            lastInformationReceiver.setHL(segment);
                            lastInformationSource.getInformationReceivers().add(lastInformationReceiver);
                            break;
                        case Loop2000C:
                            lastSubscriber = new Subscriber();
                            lastSubscriber.setHL(segment);
                            lastInformationReceiver.getSubscribers().add(lastSubscriber);
                            break;
                        case Loop2000D:
                            lastDependent = new Beneficiary();
                            lastDependent.setHL(segment);
                            lastSubscriber.getDependents().add(lastDependent);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("HSD".equals(firstElement)) {
                    // HSD, LE, LS, MSG and III attach to lastEligibility without checking the
                    // loop, so they need an earlier EB in the same run of segments.
                    lastEligibility.getHSDs().add(segment);
                } else if ("IEA".equals(firstElement)) {
                    lastEDI271Segment.setIEA(segment);
                } else if ("III".equals(firstElement)) {
                    // Every III opens its own EligibilityAdditionalInformation holding just that
                    // one segment.
                    lastEligibilityAdditionalInformation = new EligibilityAdditionalInformation();
                    lastEligibilityAdditionalInformation.getIIIs().add(segment);
                    lastEligibility.getEligibilityAdditionalInformations().add(lastEligibilityAdditionalInformation);
                } else if ("INS".equals(firstElement)) {
                    switch (loop) {
                        case Loop2100C:
                            lastSubscriber.setINS(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setINS(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("ISA".equals(firstElement)) {
                    // A new ISA starts a new interchange; later ST segments attach to it rather
                    // than to earlier ones.
                    lastEDI271Segment = new EDI271X279Segment();
                    lastEDI271Segment.setISA(segment);
                    // Registers the interchange with the base class. determineLoop later reads
                    // ediSegmentArray to find the current transaction.
                    addEDIParserSegment(lastEDI271Segment);
                } else if ("LE".equals(firstElement)) {
                    lastEligibility.setLE(segment);
                } else if ("LS".equals(firstElement)) {
                    lastEligibility.setLS(segment);
                } else if ("MPI".equals(firstElement)) {
                    switch (loop) {
                        case Loop2100C:
                            lastSubscriber.setMPI(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setMPI(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("MSG".equals(firstElement)) {
                    lastEligibility.getMSGs().add(segment);
                } else if ("N3".equals(firstElement)) {
                    // N3 and N4 addresses go to the receiver, subscriber or dependent name loop,
                    // or in 2120 loops to the last benefit-related entity.
                    switch (loop) {
                        case Loop2100B:
                            lastInformationReceiver.setN3(segment);
                            break;
                        case Loop2100C:
                            lastSubscriber.setN3(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setN3(segment);
                            break;
                        case Loop2120C:
                        case Loop2120D:
                            lastBenefitRelatedEntityName.setN3(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("N4".equals(firstElement)) {
                    switch (loop) {
                        case Loop2100B:
                            lastInformationReceiver.setN4(segment);
                            break;
                        case Loop2100C:
                            lastSubscriber.setN4(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setN4(segment);
                            break;
                        case Loop2120C:
                        case Loop2120D:
                            lastBenefitRelatedEntityName.setN4(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("NM1".equals(firstElement)) {
                    // NM1 right after an HL moves 2000X to its 2100X name loop and sets that
                    // level's name. This transition is what later allows DMG, INS, N3, REF and
                    // similar segments there.
                    switch (loop) {
                        case Loop2000A:
                            loop = Loop.Loop2100A;
                            lastInformationSource.setNM1(segment);
                            break;
                        case Loop2000B:
                            loop = Loop.Loop2100B;
                            lastInformationReceiver.setNM1(segment);
                            break;
                        case Loop2000C:
                            loop = Loop.Loop2100C;
                            lastSubscriber.setNM1(segment);
                            break;
                        // Inside an eligibility, each NM1 opens a new benefit-related entity under
                        // lastEligibility. A second NM1 in 2120 keeps the loop at 2120 and adds
                        // another sibling entity.
                        case Loop2110C:
                        case Loop2110D:
                        case Loop2120C:
                        case Loop2120D:
                            // Changing loop 2110 to 2120
                            if (loop == Loop.Loop2110C) {
                                loop = Loop.Loop2120C;
                            }
                            if (loop == Loop.Loop2110D) {
                                loop = Loop.Loop2120D;
                            }
                            // Later N3, N4, PER and PRV in 2120 loops go to this object until the
                            // next NM1 or EB.
                            lastBenefitRelatedEntityName = new BenefitRelatedEntityName();
                            lastBenefitRelatedEntityName.setNM1(segment);
                            lastEligibility.getBenefitRelatedEntityNames().add(lastBenefitRelatedEntityName);
                            break;
                        case Loop2000D:
                            loop = Loop.Loop2100D;
                            lastDependent.setNM1(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("PER".equals(firstElement)) {
                    // PER contacts are accepted only for the information source name (2100A) or a
                    // benefit-related entity (2120C or 2120D).
                    switch (loop) {
                        case Loop2100A:
                            lastInformationSource.getPERs().add(segment);
                            break;
                        case Loop2120C:
                        case Loop2120D:
                            lastBenefitRelatedEntityName.getPERs().add(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("PRV".equals(firstElement)) {
                    // PRV is a single value per owner; its owner is the receiver, subscriber,
                    // dependent or benefit entity of the current loop.
                    switch (loop) {
                        case Loop2100B:
                            lastInformationReceiver.setPRV(segment);
                            break;
                        case Loop2100C:
                            lastSubscriber.setPRV(segment);
                            break;
                        case Loop2100D:
                            lastDependent.setPRV(segment);
                            break;
                        case Loop2120C:
                        case Loop2120D:
                            lastBenefitRelatedEntityName.setPRV(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("REF".equals(firstElement)) {
                    // REF lists follow the same routing as DTP, with receiver name loops (2100B)
                    // also allowed.
                    switch (loop) {
                        case Loop2100B:
                            lastInformationReceiver.getREFs().add(segment);
                            break;
                        case Loop2100C:
                            lastSubscriber.getREFs().add(segment);
                            break;
                        case Loop2110C:
                        case Loop2110D:
                            lastEligibility.getREFs().add(segment);
                            break;
                        case Loop2100D:
                            lastDependent.getREFs().add(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else if ("SE".equals(firstElement)) {
                    // SE is set on the most recent transaction; the loop state is left as it is,
                    // and the next HL recalculates it.
                    lastTransaction.setSE(segment);
                } else if ("ST".equals(firstElement)) {
                    // Each ST opens a Transaction under the current interchange. Since
                    // determineLoop searches only the latest transaction, HL parent IDs are
                    // matched within it.
                    lastTransaction = new Transaction();
                    lastTransaction.setST(segment);
                    lastEDI271Segment.getTransactions().add(lastTransaction);
                } else if ("TRN".equals(firstElement)) {
                    // TRN is accepted only between a subscriber or dependent HL and its NM1, while
                    // the loop is still 2000C or 2000D.
                    switch (loop) {
                        case Loop2000C:
                            lastSubscriber.getTRNs().add(segment);
                            break;
                        case Loop2000D:
                            lastDependent.getTRNs().add(segment);
                            break;
                        default:
                            throw new UnExpectedSegmentException(segment, delimiter);
                    }
                } else {
                    // Any segment identifier not handled above stops the parse with
                    // UnExpectedSegmentException.
                    throw new UnExpectedSegmentException(segment, delimiter);
                }
            }
        }
    }

    /**
     * Returns a complete HTML page with payer, provider, subscriber and eligibility tables for one
     * interchange.
     */
    @Override
    public String translate(EDIParserSegment x) {
        // The cast requires an interchange built by parse; any other EDIParserSegment subtype
        // raises ClassCastException.
        final EDI271X279Segment e = (EDI271X279Segment) x;
        // Two buffers: header receives the page head plus one right-aligned trace and time block
        // per subscriber, and buf receives the tables. Because they are joined at the end, all
        // subscriber blocks appear above all tables.
        StringBuilder header = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        // build the html document
        header.append("<!DOCTYPE html>\n" + "<html>\n" + "<head>\n" + "<style>\n" + "table {\n" + "  font-family: arial, sans-serif;\n"
                + "  border-collapse: collapse;\n" + "  width: 100%;\n" + "}\n" + "\n" + "td, th {\n" + "  border: 1px solid #E7E7E6;\n"
                + "  text-align: left;\n" + "  padding: 8px;\n" + "}\n" + "th {\n" + "  border: 1px solid #dddddd;\n" + "  text-align: left;\n"
                + "  padding: 8px;\n" + "   background-color: #dddddd;\n" + "}\n" + ".orange {   background:  #FFC433; }\n"
                + ".grey {   background:  #dddddd; width: 200px; }\n" + ".datatd {  width: 500px; }\n" + "</style>\n" + "</head>\n" + "<body>");
        // Rendering nests transaction, then source, then receiver, then subscriber, then
        // eligibility, matching the tree parse built.
        for (Transaction transaction : e.getTransactions()) {
            for (InformationSource sourceSegment : transaction.getInformationSources()) {
                buf.append("<table>\n" + "  <tr>\n" + "    <th colspan=\"4\" class=\"orange\">Payer Information</th></tr>\n" + "  <tr>\n"
                        + "    <td class=\"grey\">Name</td>\n");
                buf.append("<td class=\"datatd\">");
                // NM1 elements 3, 4, 5 and 7 are last or organization name, first name, middle
                // name and suffix, joined with spaces. Raw values are HTML-escaped.
                buf.append(StringEscapeUtils.escapeHtml(sourceSegment.getNM1().get(3))).append(" ");
                buf.append(StringEscapeUtils.escapeHtml(sourceSegment.getNM1().get(4))).append(" ");
                buf.append(StringEscapeUtils.escapeHtml(sourceSegment.getNM1().get(5))).append(" ");
                buf.append(StringEscapeUtils.escapeHtml(sourceSegment.getNM1().get(7))).append("\n");
                buf.append("</td>");
                buf.append(" <td class=\"grey\">Identification</td>\n");
                buf.append("<td class=\"datatd\">");
                // NM108 is the identification code qualifier, turned into a label by the
                // translator; NM109 is the identifier itself, escaped.
                buf.append(translator.translateNM108(sourceSegment.getNM1().get(8))).append(": ").append(StringEscapeUtils.escapeHtml(sourceSegment.getNM1().get(9)))
                        .append("\n");
                // 2000A AAA segments come before the PER contacts, and 2100A AAA segments after
                // them, in the same cell.
                buf.append(translator.translateAAAs(sourceSegment.getLoop2000A_AAAs()));
                buf.append(translator.translatePERs(sourceSegment.getPERs()));
                buf.append(translator.translateAAAs(sourceSegment.getLoop2100A_AAAs()));
                buf.append("</td>");
                buf.append("</tr></table><br>");

                // Receiver and subscriber tables follow the same Name and Identification layout as
                // the payer table.
                for (InformationReceiver receiverSegment : sourceSegment.getInformationReceivers()) {
                    buf.append("<table>\n" + "  <tr>\n" + "    <th colspan=\"4\" class=\"orange\">Provider Information</th></tr>\n" + "  <tr>\n"
                            + "    <td class=\"grey\">Name</td>\n");
                    buf.append("<td class=\"datatd\">");
                    buf.append(StringEscapeUtils.escapeHtml(receiverSegment.getNM1().get(3))).append(" ");
                    buf.append(StringEscapeUtils.escapeHtml(receiverSegment.getNM1().get(4))).append(" ");
                    buf.append(StringEscapeUtils.escapeHtml(receiverSegment.getNM1().get(5))).append(" ");
                    buf.append(StringEscapeUtils.escapeHtml(receiverSegment.getNM1().get(7)));
                    buf.append("</td>");
                    buf.append(" <td class=\"grey\">Identification</td>\n");
                    buf.append("<td class=\"datatd\">");
                    buf.append("  ").append(translator.translateNM108(receiverSegment.getNM1().get(8))).append(": ")
                            .append(StringEscapeUtils.escapeHtml(receiverSegment.getNM1().get(9))).append("\n");
                    // The number is an indent width handed to the translator helpers; receivers
                    // use 2, and subscribers and eligibilities use 4.
                    buf.append(translator.translateREFs(2, receiverSegment.getREFs()));
                    buf.append(translator.translateAAAs(2, receiverSegment.getAAAs()));
                    buf.append("</td>");
                    buf.append("</tr></table><br>");

                    for (Subscriber subscriberSegment : receiverSegment.getSubscribers()) {
                        buf.append("<table>\n" + "  <tr>\n" + "    <th colspan=\"4\" class=\"orange\">Subscriber Information</th></tr>\n"
                                + "  <tr>\n" + "    <td class=\"grey\">Name</td>\n");
                        // A block is opened in header for every subscriber, even when the
                        // subscriber has no TRN segments.
                        header.append("<div align=\"right\">");

                        // TRN02 is the trace number, labelled by the translator from TRN01, and
                        // TRN03 is the originating company identifier.
                        for (EDISegment trn : subscriberSegment.getTRNs()) {
                            header.append(translator.translateTRN01(trn.get(1)));
                            header.append(": ").append(StringEscapeUtils.escapeHtml(trn.get(2))).append("<br>");
                            header.append("Originating Company Identifier: ");
                            header.append(StringEscapeUtils.escapeHtml(trn.get(3))).append("<br>");
                        }

                        // The block is stamped with the current time at rendering, not a time
                        // taken from the EDI data.
                        Date date = new Date();
                        // 12-hour clock with two-digit year and an AM/PM marker.
                        String timeFormatString = "MM/dd/yy hh:mm:ss a";
                        DateFormat timeFormat = new SimpleDateFormat(timeFormatString);
                        header.append(timeFormat.format(date));
                        header.append("</div><br>");
                        buf.append("<td class=\"datatd\">");
                        buf.append(StringEscapeUtils.escapeHtml(subscriberSegment.getNM1().get(3))).append(" ");
                        buf.append(StringEscapeUtils.escapeHtml(subscriberSegment.getNM1().get(4))).append(" ");
                        buf.append(StringEscapeUtils.escapeHtml(subscriberSegment.getNM1().get(5))).append(" ");
                        buf.append(StringEscapeUtils.escapeHtml(subscriberSegment.getNM1().get(7))).append("\n");
                        buf.append("</td>");
                        buf.append(" <td class=\"grey\">Plan Info</td>\n");
                        buf.append("<td class=\"datatd\">");
                        buf.append(translator.translateDTPs(4, subscriberSegment.getDTPs()));
                        buf.append("<br>");
                        buf.append(translator.translateREFs(4, subscriberSegment.getREFs()));
                        buf.append("</td>\n");
                        buf.append(" <tr>\n" + "    <td class=\"grey\">Gender</td>\n");
                        buf.append("<td  class=\"datatd\">");
                        // DMG03 is translated as the gender label; DMG02 is written as the raw
                        // date of birth, escaped.
                        buf.append(translator.translateDMG03(subscriberSegment.getDMG().get(3)));
                        buf.append("</td>\n");
                        buf.append("<td class=\"grey\">Date of Birth</td><td>");
                        buf.append(StringEscapeUtils.escapeHtml(subscriberSegment.getDMG().get(2))).append("\n");
                        buf.append("</td>");
                        buf.append("</tr>");
                        buf.append(" <tr>\n" + "    <td class=\"grey\">Address</td>\n");
                        buf.append("<td colspan=\"3\">");
                        buf.append(StringEscapeUtils.escapeHtml(subscriberSegment.getN3().get(1)));
                        // The empty check keeps a missing second address line out of the output;
                        // escapeHtml returns null for null input, and StringBuilder would print
                        // that as "null".
                        buf.append(StringUtils.isEmpty(subscriberSegment.getN3().get(2)) ? "" : StringEscapeUtils.escapeHtml(subscriberSegment.getN3().get(2))).append("<br>");
                        // N4 elements 1 to 3 print as city, state and postal code.
                        buf.append("    ").append(StringEscapeUtils.escapeHtml(subscriberSegment.getN4().get(1)));
                        buf.append(", ").append(StringEscapeUtils.escapeHtml(subscriberSegment.getN4().get(2)));
                        buf.append(" ").append(StringEscapeUtils.escapeHtml(subscriberSegment.getN4().get(3))).append("<br>");
                        buf.append(translator.translateAAAs(4, subscriberSegment.getAAAs()));
                        buf.append("</td>");
                        buf.append("</tr>");
                        buf.append("</table><br>");

                        // Eligibilities are grouped by the translated EB01 text. A heading and
                        // table open only when that text changes from the previous row. For
                        // example, types A, A, B give heading A with two rows, then heading B with
                        // one row.
                        String lastType = "";
                        boolean firstTime = true;
                        for (Eligibility eligibilitySegment : subscriberSegment.getEligibilities()) {
                            String type = translator.translateEB01(eligibilitySegment.getEB().get(1));
                            // When the translator returns null, the row joins the table already
                            // open. lastType then becomes null, so the next non-null type always
                            // opens a new table.
                            if (type != null && !type.equals(lastType)) {
                                // Every table after the first is closed before its successor
                                // opens; the last one is closed after the loop.
                                if (!firstTime) {
                                    buf.append("</table><br>");
                                }
                                buf.append("<span>" + type + "</span>");
                                buf.append("\n<table>"
                                        + "            <tr>" + "            <th >Coverage</th>" + "            <th>Insurance Type</th>"
                                        + "            <th>Service Type</th>" + "            <th>Time Period</th>"
                                        + "            <th>Amount</th>" + "            <th>Percentage</th>"
                                        + "            <th>Message</th>"
                                        + "            <th>In Network</th>" + "            <th>Pre Auth</th>" + "            </tr>");
                            }
                            // Each eligibility becomes one row of nine cells in the same order as
                            // the header columns above.
                            buf.append(translateEligibility(4, eligibilitySegment));
                            lastType = type;
                            firstTime = false;
                        }
                        buf.append("</table><br>");
                    }

                }

            }
        }
        // The body and html tags close only after all interchange content has been appended to
        // buf.
        buf.append("</body>\n" + "</html>");

        return header.toString() + buf.toString();
    }

    /**
     * Builds one table row from the EB elements and the segments parse attached to this
     * eligibility. Coded elements go through the translator, and raw elements are HTML-escaped.
     * iSpace is passed to translator.space and the list translators as the indent width.
     */
    private StringBuilder translateEligibility(int iSpace, Eligibility eli) {
        StringBuilder buf = new StringBuilder("");
        translator.translateEB01(eli.getEB().get(1));
        // Cells in order: coverage level (EB02), insurance type (EB04), service type (EB03), time
        // period (EB06 plus EB05), amount (EB07), percentage (EB08), message details, network
        // (EB12) and authorization (EB11).
        buf.append("<tr><td>");
        buf.append(translator.translateEB02(eli.getEB().get(2)));
        buf.append("</td>");
        buf.append("<td>");
        buf.append(translator.translateEB04(eli.getEB().get(4)));
        buf.append("</td>");
        buf.append("<td>");
        // The service type cell is left empty when EB03 is absent or the translator returns null
        // for it.
        if ((eli.getEB().get(3) == null ? null : translator.translateEB03(eli.getEB().get(3))) != null)
            buf.append(eli.getEB().get(3) == null ? null : translator.translateEB03(eli.getEB().get(3)));
        buf.append("</td>");
        buf.append("<td>");
        buf.append(translator.translateEB06(eli.getEB().get(6)));
        buf.append(translator.space(iSpace)).append(StringEscapeUtils.escapeHtml(eli.getEB().get(5)));
        buf.append("</td>");
        buf.append("<td>");
        buf.append(translator.space(iSpace)).append(StringEscapeUtils.escapeHtml(eli.getEB().get(7)));
        buf.append("</td>");
        buf.append("<td>");
        buf.append(translator.space(iSpace)).append(StringEscapeUtils.escapeHtml(eli.getEB().get(8)));
        buf.append("</td>");
        buf.append("<td>");
        // EB13 is a composite procedure identifier whose components are split on ":". For example,
        // "AD:97110" gives the translated qualifier for "AD" followed by the escaped "97110", each
        // preceded by the indent.
        if (StringUtils.isNotBlank(eli.getEB().get(13))) {
            String s[] = eli.getEB().get(13).split(":");
            for (int n = 0; n < s.length; n++) {
                buf.append(translator.space(iSpace)).append(n == 0 ? translator.translateEB13_1(s[n]) : StringEscapeUtils.escapeHtml(s[n]));
            }
            buf.append("<br>");
        }
        // The message cell also gathers the HSD, REF, DTP, AAA and MSG lists, in that order. Then
        // comes one block per III group, each followed by a line break.
        buf.append(translator.translateHSDs(iSpace, eli.getHSDs()));
        buf.append(translator.translateREFs(iSpace, eli.getREFs()));
        buf.append(translator.translateDTPs(iSpace, eli.getDTPs()));
        buf.append(translator.translateAAAs(iSpace, eli.getAAAs()));
        buf.append(translator.translateMSGs(iSpace, eli.getMSGs()));
        for (EligibilityAdditionalInformation eligibilityAdditionalInformation : eli.getEligibilityAdditionalInformations()) {
            buf.append(translator.translateIIIs(iSpace, eligibilityAdditionalInformation.getIIIs()));
            buf.append("<br>");
        }
        buf.append("</td>");
        buf.append("<td>");
        // EB12 fills the In Network column and EB11 the Pre Auth column, matching the header
        // order.
        buf.append(translator.translateEB12(eli.getEB().get(12)));
        buf.append("</td>");
        buf.append("<td>");
        buf.append(translator.translateEB11(eli.getEB().get(11)));
        buf.append("</td>");
        buf.append("</tr>");
        return buf;
    }

    /**
     * Works out the loop of a new HL from its parent ID (HL02) by searching the hierarchy of the
     * current transaction. A blank parent means an information source (2000A). A parent that matches a source's
     * HL01 means a receiver (2000B), a receiver's HL01 means a subscriber (2000C), and a
     * subscriber's HL01 means a dependent (2000D). For example, HL*3*2*22 with source HL*1 and
     * receiver HL*2 gives 2000C.
     */
    private Loop determineLoop(EDIParserSegment[] e, String s) {
        // A blank HL02 means the HL has no parent, which makes it a top-level information source.
        if (StringUtils.isBlank(s))
            return Loop.Loop2000A;
        EDI271X279Segment ps;
        // The search covers only the most recent transaction, since HL IDs are numbered within
        // each transaction.
        Transaction transaction = null;
        // After this loop, transaction holds the last Transaction of the last interchange, which
        // is the one the HL being parsed belongs to.
        for (EDIParserSegment parserSegment : e) {
            ps = (EDI271X279Segment) parserSegment;
            for (Transaction t : ps.getTransactions()) {
                transaction = t;
            }
        }
        // Levels are checked in order: source IDs, then receiver IDs, then subscriber IDs. The
        // first HL01 equal to the parent ID decides the loop, and dependents are never searched,
        // so no HL can be a child of one.
        if (transaction != null) {
                for (InformationSource sourceSegment : transaction.getInformationSources()) {
                    if (sourceSegment.getHL().get(1).equals(s))
                        return Loop.Loop2000B;
                    for (InformationReceiver rceiverSegment : sourceSegment.getInformationReceivers()) {
                        if (rceiverSegment.getHL().get(1).equals(s))
                            return Loop.Loop2000C;
                        for (Subscriber subscriberSegment : rceiverSegment.getSubscribers()) {
                            if (subscriberSegment.getHL().get(1).equals(s))
                                return Loop.Loop2000D;
                        }
                    }
                }
        }

        // NONE is returned when there is no transaction yet or no HL01 matches; parse then rejects
        // the HL with UnExpectedSegmentException.
        return Loop.NONE;
    }

    /**
     * Entry point that hands the command-line arguments and this class's fully qualified name to
     * the inherited commonMain.
     */
    public static void main(String[] args) {
        commonMain(args, "com.norsalor.edi.e271v5010.EDI271ParserX279");
    }

}

/*
 * Collects integer identifiers as static constants on one abstract holder that cannot be
 * instantiated itself and has no methods or mutable state, so callers only read fields and call
 * order never matters. Most fields copy an entry from the generated R.id table. One contiguous
 * block instead carries literal numbers whose names spell each value in hexadecimal. Many names
 * read the same R.id entry and are therefore equal ints, while some look-alike names read
 * different entries, so the spelling of a field decides which entry it holds.
 */
package app.editor;

/**
 * Resource identifiers, each named after its hexadecimal value.
 */
public abstract class IdResources
{
    /**
     * Reads R.id.editInput rather than an entry named after the field, so an id lookup through
     * this name finds whatever carries editInput. If that entry disappears from the resources,
     * this line fails at compile time rather than at run time.
     */
    public static final int presetNameInput = com.obletix.videogifmeme.R.id.editInput;
    /**
     * From here through the import buttons, each field copies the R.id entry of exactly the same
     * name. A resource rename therefore has to be repeated on the right-hand side here before the
     * class compiles again.
     */
    public static final int updateBanner = com.obletix.videogifmeme.R.id.updateBanner;
    public static final int bannerPrimaryButton = com.obletix.videogifmeme.R.id.bannerPrimaryButton;
    public static final int bannerSecondaryButton = com.obletix.videogifmeme.R.id.bannerSecondaryButton;
    public static final int bannerTertiaryText = com.obletix.videogifmeme.R.id.bannerTertiaryText;
    public static final int bannerContainer = com.obletix.videogifmeme.R.id.bannerContainer;
    public static final int bannerFrame = com.obletix.videogifmeme.R.id.bannerFrame;
    /**
     * The snake-case names match their entries letter for letter, so the case style of a field
     * tells which resource name to search for.
     */
    public static final int import_first_button = com.obletix.videogifmeme.R.id.import_first_button;
    public static final int import_second_button = com.obletix.videogifmeme.R.id.import_second_button;

    /**
     * Start of the literal block: these values are written as numbers instead of being read from
     * R.id, and each name is its value in hex. For example, 0x7F0A0000 is 2131361792 and 0x129 is
     * 297, and their sum 2131362089 gives resId7F0A0129. As static final ints set from literals,
     * these are constant variables, so Java copies the number into every class compiled against
     * them; changing one here does not reach such callers until they are recompiled.
     */
    public static final int resId7F0A0129 = 2131362089;

    /**
     * The file order is not sorted by value: 0x7F0A001A, which is 2131361818, comes straight after
     * 0x7F0A0129, because the block interleaves two separately ascending runs. Find a literal by
     * its name, not by its position.
     */
    public static final int resId7F0A001A = 2131361818;

    public static final int resId7F0A012A = 2131362090;

    /**
     * 0x41 is 65, and 2131361792 + 65 = 2131361857 matches this literal. Any name can be rebuilt
     * the same way: subtract 2131361792 and write the remainder as four hex digits.
     */
    public static final int resId7F0A0041 = 2131361857;

    public static final int resId7F0A012B = 2131362091;

    public static final int resId7F0A004C = 2131361868;

    public static final int resId7F0A012C = 2131362092;

    public static final int resId7F0A004D = 2131361869;

    public static final int resId7F0A012F = 2131362095;

    public static final int resId7F0A0054 = 2131361876;

    public static final int resId7F0A0130 = 2131362096;

    public static final int resId7F0A0055 = 2131361877;

    public static final int resId7F0A0131 = 2131362097;

    public static final int resId7F0A0057 = 2131361879;

    public static final int resId7F0A0132 = 2131362098;

    public static final int resId7F0A0058 = 2131361880;

    public static final int resId7F0A0136 = 2131362102;

    public static final int resId7F0A0059 = 2131361881;

    public static final int resId7F0A0137 = 2131362103;

    public static final int resId7F0A005B = 2131361883;

    public static final int resId7F0A0138 = 2131362104;

    public static final int resId7F0A006A = 2131361898;

    public static final int resId7F0A0139 = 2131362105;

    public static final int resId7F0A006B = 2131361899;

    public static final int resId7F0A013A = 2131362106;

    public static final int resId7F0A006C = 2131361900;

    public static final int resId7F0A013B = 2131362107;

    public static final int resId7F0A0076 = 2131361910;

    public static final int resId7F0A013C = 2131362108;

    /**
     * The lower run jumps from 0x0076 to 0x00D2 here, so the literals do not form a dense range.
     * Adding an offset to one value does not give the next field.
     */
    public static final int resId7F0A00D2 = 2131362002;

    public static final int resId7F0A013F = 2131362111;

    public static final int resId7F0A00DC = 2131362012;

    public static final int resId7F0A0140 = 2131362112;

    public static final int resId7F0A010C = 2131362060;

    public static final int resId7F0A0141 = 2131362113;

    public static final int resId7F0A010D = 2131362061;

    public static final int resId7F0A0142 = 2131362114;

    public static final int resId7F0A010E = 2131362062;

    public static final int resId7F0A0143 = 2131362115;

    public static final int resId7F0A0120 = 2131362080;

    public static final int resId7F0A0144 = 2131362116;

    public static final int resId7F0A0121 = 2131362081;

    public static final int resId7F0A0145 = 2131362117;

    public static final int resId7F0A0124 = 2131362084;

    public static final int resId7F0A0146 = 2131362118;

    public static final int resId7F0A0125 = 2131362085;

    public static final int resId7F0A0147 = 2131362119;

    public static final int resId7F0A0126 = 2131362086;

    public static final int resId7F0A0148 = 2131362120;

    public static final int resId7F0A0127 = 2131362087;

    public static final int resId7F0A0149 = 2131362121;

    public static final int resId7F0A0128 = 2131362088;

    /**
     * 0x186 is 390, and 2131361792 + 390 = 2131362182. From here the interleaving pairs a run
     * rising from 0x0186 with a run rising from 0x014A.
     */
    public static final int resId7F0A0186 = 2131362182;

    public static final int resId7F0A014A = 2131362122;

    public static final int resId7F0A0187 = 2131362183;

    public static final int resId7F0A014B = 2131362123;

    public static final int resId7F0A0188 = 2131362184;

    public static final int resId7F0A014C = 2131362124;

    public static final int resId7F0A0189 = 2131362185;

    public static final int resId7F0A014D = 2131362125;

    public static final int resId7F0A018A = 2131362186;

    public static final int resId7F0A014E = 2131362126;

    public static final int resId7F0A018B = 2131362187;

    public static final int resId7F0A014F = 2131362127;

    public static final int resId7F0A018C = 2131362188;

    public static final int resId7F0A0150 = 2131362128;

    public static final int resId7F0A01A7 = 2131362215;

    public static final int resId7F0A0151 = 2131362129;

    public static final int resId7F0A01A8 = 2131362216;

    public static final int resId7F0A0152 = 2131362130;

    public static final int resId7F0A01A9 = 2131362217;

    public static final int resId7F0A0153 = 2131362131;

    public static final int resId7F0A01AA = 2131362218;

    public static final int resId7F0A015C = 2131362140;

    public static final int resId7F0A01AB = 2131362219;

    public static final int resId7F0A016A = 2131362154;

    public static final int resId7F0A01AC = 2131362220;

    public static final int resId7F0A016C = 2131362156;

    public static final int resId7F0A01AD = 2131362221;

    public static final int resId7F0A0176 = 2131362166;

    public static final int resId7F0A01B6 = 2131362230;

    public static final int resId7F0A0177 = 2131362167;

    /**
     * 0x209 is 521, giving 2131362313. The gap since 0x01B6 shows that the literals cover only
     * scattered values in this range.
     */
    public static final int resId7F0A0209 = 2131362313;

    public static final int resId7F0A0178 = 2131362168;

    public static final int resId7F0A020F = 2131362319;

    public static final int resId7F0A0179 = 2131362169;

    public static final int resId7F0A0211 = 2131362321;

    public static final int resId7F0A017A = 2131362170;

    public static final int resId7F0A0212 = 2131362322;

    public static final int resId7F0A017B = 2131362171;

    public static final int resId7F0A0213 = 2131362323;

    public static final int resId7F0A017C = 2131362172;

    public static final int resId7F0A0214 = 2131362324;

    public static final int resId7F0A017D = 2131362173;

    public static final int resId7F0A0215 = 2131362325;

    public static final int resId7F0A017E = 2131362174;

    public static final int resId7F0A021E = 2131362334;

    public static final int resId7F0A017F = 2131362175;

    public static final int resId7F0A0229 = 2131362345;

    public static final int resId7F0A0180 = 2131362176;

    public static final int resId7F0A022A = 2131362346;

    public static final int resId7F0A0181 = 2131362177;

    public static final int resId7F0A0262 = 2131362402;

    public static final int resId7F0A0185 = 2131362181;

    /**
     * 0x2FE is 766, giving 2131362558. From 0x02FE up to 0x0315 the values rise by exactly 1 each,
     * though the file still interleaves them with the run from 0x02DB to 0x02FD.
     */
    public static final int resId7F0A02FE = 2131362558;

    public static final int resId7F0A0264 = 2131362404;

    public static final int resId7F0A02FF = 2131362559;

    public static final int resId7F0A027F = 2131362431;

    public static final int resId7F0A0300 = 2131362560;

    public static final int resId7F0A0285 = 2131362437;

    public static final int resId7F0A0301 = 2131362561;

    public static final int resId7F0A0287 = 2131362439;

    public static final int resId7F0A0302 = 2131362562;

    public static final int resId7F0A028B = 2131362443;

    public static final int resId7F0A0303 = 2131362563;

    public static final int resId7F0A028E = 2131362446;

    public static final int resId7F0A0304 = 2131362564;

    public static final int resId7F0A028F = 2131362447;

    public static final int resId7F0A0305 = 2131362565;

    public static final int resId7F0A0290 = 2131362448;

    public static final int resId7F0A0306 = 2131362566;

    public static final int resId7F0A0291 = 2131362449;

    public static final int resId7F0A0307 = 2131362567;

    public static final int resId7F0A0293 = 2131362451;

    public static final int resId7F0A0308 = 2131362568;

    public static final int resId7F0A0297 = 2131362455;

    public static final int resId7F0A0309 = 2131362569;

    public static final int resId7F0A029D = 2131362461;

    public static final int resId7F0A030A = 2131362570;

    public static final int resId7F0A02DB = 2131362523;

    public static final int resId7F0A030B = 2131362571;

    public static final int resId7F0A02DC = 2131362524;

    public static final int resId7F0A030C = 2131362572;

    public static final int resId7F0A02F1 = 2131362545;

    public static final int resId7F0A030D = 2131362573;

    public static final int resId7F0A02F2 = 2131362546;

    public static final int resId7F0A030E = 2131362574;

    public static final int resId7F0A02F3 = 2131362547;

    public static final int resId7F0A030F = 2131362575;

    public static final int resId7F0A02F4 = 2131362548;

    public static final int resId7F0A0310 = 2131362576;

    public static final int resId7F0A02F6 = 2131362550;

    public static final int resId7F0A0311 = 2131362577;

    public static final int resId7F0A02F7 = 2131362551;

    public static final int resId7F0A0312 = 2131362578;

    public static final int resId7F0A02F8 = 2131362552;

    public static final int resId7F0A0313 = 2131362579;

    public static final int resId7F0A02F9 = 2131362553;

    public static final int resId7F0A0314 = 2131362580;

    public static final int resId7F0A02FA = 2131362554;

    public static final int resId7F0A0315 = 2131362581;

    public static final int resId7F0A02FB = 2131362555;

    public static final int resId7F0A0317 = 2131362583;

    public static final int resId7F0A02FC = 2131362556;

    public static final int resId7F0A0319 = 2131362585;

    public static final int resId7F0A02FD = 2131362557;

    /**
     * 0x3EA is 1002, so the value is 2131361792 + 1002 = 2131362794. Java rejects duplicate field
     * names, but it does not check a literal against its name, so editing a value without renaming
     * the field breaks the name-to-value rule silently.
     */
    public static final int resId7F0A03EA = 2131362794;

    public static final int resId7F0A031C = 2131362588;

    public static final int resId7F0A03EC = 2131362796;

    public static final int resId7F0A031D = 2131362589;

    public static final int resId7F0A03ED = 2131362797;

    public static final int resId7F0A031E = 2131362590;

    public static final int resId7F0A03EE = 2131362798;

    public static final int resId7F0A031F = 2131362591;

    public static final int resId7F0A03EF = 2131362799;

    public static final int resId7F0A0393 = 2131362707;

    public static final int resId7F0A03F0 = 2131362800;

    public static final int resId7F0A03AF = 2131362735;

    public static final int resId7F0A03F1 = 2131362801;

    public static final int resId7F0A03CB = 2131362763;

    public static final int resId7F0A03F2 = 2131362802;

    public static final int resId7F0A03CD = 2131362765;

    public static final int resId7F0A03F3 = 2131362803;

    public static final int resId7F0A03CF = 2131362767;

    public static final int resId7F0A03F4 = 2131362804;

    public static final int resId7F0A03D0 = 2131362768;

    public static final int resId7F0A03F5 = 2131362805;

    public static final int resId7F0A03D1 = 2131362769;

    public static final int resId7F0A03F6 = 2131362806;

    public static final int resId7F0A03D2 = 2131362770;

    public static final int resId7F0A03F7 = 2131362807;

    public static final int resId7F0A03D3 = 2131362771;

    public static final int resId7F0A03F8 = 2131362808;

    public static final int resId7F0A03D4 = 2131362772;

    public static final int resId7F0A03F9 = 2131362809;

    public static final int resId7F0A03D5 = 2131362773;

    public static final int resId7F0A03FA = 2131362810;

    public static final int resId7F0A03D8 = 2131362776;

    public static final int resId7F0A03FB = 2131362811;

    public static final int resId7F0A03D9 = 2131362777;

    public static final int resId7F0A03FD = 2131362813;

    public static final int resId7F0A03DA = 2131362778;

    public static final int resId7F0A03FF = 2131362815;

    public static final int resId7F0A03DD = 2131362781;

    public static final int resId7F0A0401 = 2131362817;

    public static final int resId7F0A03E0 = 2131362784;

    public static final int resId7F0A0402 = 2131362818;

    public static final int resId7F0A03E1 = 2131362785;

    public static final int resId7F0A0403 = 2131362819;

    public static final int resId7F0A03E2 = 2131362786;

    public static final int resId7F0A0405 = 2131362821;

    public static final int resId7F0A03E3 = 2131362787;

    public static final int resId7F0A0406 = 2131362822;

    public static final int resId7F0A03E4 = 2131362788;

    /**
     * 0x4F4 is 1268, giving 2131363060. In file order it sits beside 0x03E5 on the next field,
     * which is 997, or 271 lower.
     */
    public static final int resId7F0A04F4 = 2131363060;

    public static final int resId7F0A03E5 = 2131362789;

    public static final int resId7F0A04F5 = 2131363061;

    public static final int resId7F0A03E6 = 2131362790;

    /**
     * 0x599 is 1433, and 2131361792 + 1433 = 2131363225. Recomputing this sum before editing any
     * literal catches a mismatched name, which the compiler will not.
     */
    public static final int resId7F0A0599 = 2131363225;

    public static final int resId7F0A04F6 = 2131363062;

    public static final int resId7F0A05A2 = 2131363234;

    public static final int resId7F0A04F7 = 2131363063;

    public static final int resId7F0A05A5 = 2131363237;

    public static final int resId7F0A04F8 = 2131363064;

    public static final int resId7F0A05A6 = 2131363238;

    public static final int resId7F0A04F9 = 2131363065;

    public static final int resId7F0A05A7 = 2131363239;

    public static final int resId7F0A04FA = 2131363066;

    public static final int resId7F0A05A8 = 2131363240;

    public static final int resId7F0A04FB = 2131363067;

    public static final int resId7F0A05AB = 2131363243;

    public static final int resId7F0A04FC = 2131363068;

    public static final int resId7F0A05AD = 2131363245;

    public static final int resId7F0A04FD = 2131363069;

    public static final int resId7F0A05AE = 2131363246;

    public static final int resId7F0A0576 = 2131363190;

    public static final int resId7F0A05B0 = 2131363248;

    public static final int resId7F0A0577 = 2131363191;

    public static final int resId7F0A05B2 = 2131363250;

    public static final int resId7F0A0578 = 2131363192;

    public static final int resId7F0A05CE = 2131363278;

    public static final int resId7F0A0579 = 2131363193;

    public static final int resId7F0A05D3 = 2131363283;

    public static final int resId7F0A057A = 2131363194;

    public static final int resId7F0A05D8 = 2131363288;

    public static final int resId7F0A0583 = 2131363203;

    public static final int resId7F0A05E5 = 2131363301;

    public static final int resId7F0A0589 = 2131363209;

    public static final int resId7F0A05E6 = 2131363302;

    public static final int resId7F0A058A = 2131363210;

    public static final int resId7F0A05E7 = 2131363303;

    public static final int resId7F0A058F = 2131363215;

    public static final int resId7F0A05E8 = 2131363304;

    public static final int resId7F0A0590 = 2131363216;

    public static final int resId7F0A05E9 = 2131363305;

    public static final int resId7F0A0591 = 2131363217;

    public static final int resId7F0A05EA = 2131363306;

    public static final int resId7F0A0592 = 2131363218;

    public static final int resId7F0A05EB = 2131363307;

    public static final int resId7F0A0593 = 2131363219;

    public static final int resId7F0A05EC = 2131363308;

    public static final int resId7F0A0594 = 2131363220;

    public static final int resId7F0A05ED = 2131363309;

    public static final int resId7F0A0595 = 2131363221;

    public static final int resId7F0A05EE = 2131363310;

    public static final int resId7F0A0596 = 2131363222;

    public static final int resId7F0A05EF = 2131363311;

    public static final int resId7F0A0597 = 2131363223;

    public static final int resId7F0A05F0 = 2131363312;

    public static final int resId7F0A0598 = 2131363224;

    /**
     * 0x666 is 1638, giving 2131363430, the first value of the upper run past 0x0600.
     */
    public static final int resId7F0A0666 = 2131363430;

    public static final int resId7F0A05F1 = 2131363313;

    public static final int resId7F0A066A = 2131363434;

    public static final int resId7F0A05F8 = 2131363320;

    public static final int resId7F0A066B = 2131363435;

    public static final int resId7F0A05FA = 2131363322;

    public static final int resId7F0A066C = 2131363436;

    public static final int resId7F0A0612 = 2131363346;

    public static final int resId7F0A066D = 2131363437;

    public static final int resId7F0A0613 = 2131363347;

    public static final int resId7F0A066E = 2131363438;

    public static final int resId7F0A0614 = 2131363348;

    public static final int resId7F0A0670 = 2131363440;

    public static final int resId7F0A0615 = 2131363349;

    public static final int resId7F0A0671 = 2131363441;

    public static final int resId7F0A0637 = 2131363383;

    public static final int resId7F0A0672 = 2131363442;

    public static final int resId7F0A0638 = 2131363384;

    public static final int resId7F0A0673 = 2131363443;

    public static final int resId7F0A0639 = 2131363385;

    public static final int resId7F0A0675 = 2131363445;

    public static final int resId7F0A063A = 2131363386;

    public static final int resId7F0A0677 = 2131363447;

    public static final int resId7F0A0642 = 2131363394;

    public static final int resId7F0A0679 = 2131363449;

    public static final int resId7F0A0643 = 2131363395;

    public static final int resId7F0A067A = 2131363450;

    public static final int resId7F0A0644 = 2131363396;

    public static final int resId7F0A067B = 2131363451;

    public static final int resId7F0A0645 = 2131363397;

    public static final int resId7F0A0689 = 2131363465;

    public static final int resId7F0A0656 = 2131363414;

    public static final int resId7F0A068A = 2131363466;

    public static final int resId7F0A0657 = 2131363415;

    public static final int resId7F0A068E = 2131363470;

    public static final int resId7F0A0659 = 2131363417;

    public static final int resId7F0A068F = 2131363471;

    public static final int resId7F0A065A = 2131363418;

    public static final int resId7F0A0690 = 2131363472;

    public static final int resId7F0A065C = 2131363420;

    public static final int resId7F0A0694 = 2131363476;

    public static final int resId7F0A065D = 2131363421;

    public static final int resId7F0A0697 = 2131363479;

    public static final int resId7F0A065E = 2131363422;

    public static final int resId7F0A0699 = 2131363481;

    public static final int resId7F0A0660 = 2131363424;

    public static final int resId7F0A069A = 2131363482;

    public static final int resId7F0A0661 = 2131363425;

    public static final int resId7F0A069B = 2131363483;

    public static final int resId7F0A0662 = 2131363426;

    public static final int resId7F0A069C = 2131363484;

    public static final int resId7F0A0663 = 2131363427;

    /**
     * From 0x069D to the end of the block the file order matches ascending value, with gaps such
     * as 0x06A1 to 0x06A4 and 0x06AD to 0x06BA.
     */
    public static final int resId7F0A069D = 2131363485;

    public static final int resId7F0A069E = 2131363486;

    public static final int resId7F0A069F = 2131363487;

    public static final int resId7F0A06A0 = 2131363488;

    public static final int resId7F0A06A1 = 2131363489;

    public static final int resId7F0A06A4 = 2131363492;

    public static final int resId7F0A06AA = 2131363498;

    public static final int resId7F0A06AB = 2131363499;

    public static final int resId7F0A06AC = 2131363500;

    public static final int resId7F0A06AD = 2131363501;

    public static final int resId7F0A06BA = 2131363514;

    public static final int resId7F0A06C7 = 2131363527;

    public static final int resId7F0A06C8 = 2131363528;

    public static final int resId7F0A06C9 = 2131363529;

    public static final int resId7F0A06E8 = 2131363560;

    public static final int resId7F0A06F6 = 2131363574;

    public static final int resId7F0A06FC = 2131363580;

    public static final int resId7F0A06FD = 2131363581;

    public static final int resId7F0A0706 = 2131363590;

    public static final int resId7F0A0709 = 2131363593;

    public static final int resId7F0A070A = 2131363594;

    public static final int resId7F0A0729 = 2131363625;

    public static final int resId7F0A072A = 2131363626;

    public static final int resId7F0A072B = 2131363627;

    public static final int resId7F0A072D = 2131363629;

    /**
     * 0x72E is 1838, so 2131361792 + 1838 = 2131363630 is the largest literal in this class and
     * ends the block. Every later field reads R.id instead.
     */
    public static final int resId7F0A072E = 2131363630;
    /**
     * From here to the end, every field copies a generated R.id entry, so each value follows the
     * resource build and must exist at compile time. Where several fields name the same entry,
     * they are equal ints and interchangeable in any comparison.
     */
    public static final int videoButton = com.obletix.videogifmeme.R.id.videoButton;
    public static final int gifButton = com.obletix.videogifmeme.R.id.gifButton;
    public static final int pictureButton = com.obletix.videogifmeme.R.id.pictureButton;
    public static final int mixedButton = com.obletix.videogifmeme.R.id.mixedButton;
    public static final int tenorButton = com.obletix.videogifmeme.R.id.tenorButton;
    public static final int vlipsyButton = com.obletix.videogifmeme.R.id.vlipsyButton;
    public static final int moreButton = com.obletix.videogifmeme.R.id.moreButton;
    public static final int proButton = com.obletix.videogifmeme.R.id.proButton;
    public static final int proIcon = com.obletix.videogifmeme.R.id.proIcon;
    public static final int tenorGifText = com.obletix.videogifmeme.R.id.tenorGifText;
    public static final int rootLayout = com.obletix.videogifmeme.R.id.rootLayout;
    /**
     * Each menu field here reads the entry of its own name. menuHelp further down is a separate
     * field but reads the same entry as MENU_HELP and actionHelp.
     */
    public static final int menuSettings = com.obletix.videogifmeme.R.id.menuSettings;
    public static final int menuSocial = com.obletix.videogifmeme.R.id.menuSocial;
    public static final int menuStore = com.obletix.videogifmeme.R.id.menuStore;
    public static final int menuDeveloper = com.obletix.videogifmeme.R.id.menuDeveloper;
    public static final int menuVersion = com.obletix.videogifmeme.R.id.menuVersion;
    public static final int menuAction = com.obletix.videogifmeme.R.id.menuAction;
    public static final int menuShare = com.obletix.videogifmeme.R.id.menuShare;
    /**
     * The six link fields read six separate entries, and every one of them must exist for this
     * class to compile.
     */
    public static final int first_link = com.obletix.videogifmeme.R.id.first_link;
    public static final int second_link = com.obletix.videogifmeme.R.id.second_link;
    public static final int third_link = com.obletix.videogifmeme.R.id.third_link;
    public static final int fourth_link = com.obletix.videogifmeme.R.id.fourth_link;
    public static final int fifth_link = com.obletix.videogifmeme.R.id.fifth_link;
    public static final int sixth_link = com.obletix.videogifmeme.R.id.sixth_link;
    /**
     * close_button, and the five button fields after it, each read the entry of the same
     * snake-case name. None of these entries is reread by another field here.
     */
    public static final int close_button = com.obletix.videogifmeme.R.id.close_button;
    public static final int facebook_button = com.obletix.videogifmeme.R.id.facebook_button;
    public static final int twitter_button = com.obletix.videogifmeme.R.id.twitter_button;
    public static final int instagram_button = com.obletix.videogifmeme.R.id.instagram_button;
    public static final int newsletter_button = com.obletix.videogifmeme.R.id.newsletter_button;
    public static final int fb_group_button = com.obletix.videogifmeme.R.id.fb_group_button;
    /**
     * The restart and message fields read four separate entries, with no aliases among them in
     * this class.
     */
    public static final int restartOkButton = com.obletix.videogifmeme.R.id.restartOkButton;
    public static final int restartCancelButton = com.obletix.videogifmeme.R.id.restartCancelButton;
    public static final int messageText = com.obletix.videogifmeme.R.id.messageText;
    public static final int messageOkButton = com.obletix.videogifmeme.R.id.messageOkButton;
    /**
     * exportButton, importButton and importFromFreeButton are distinct from import_first_button
     * and import_second_button above. The spelling selects the entry.
     */
    public static final int exportButton = com.obletix.videogifmeme.R.id.exportButton;
    public static final int importButton = com.obletix.videogifmeme.R.id.importButton;
    public static final int importFromFreeButton = com.obletix.videogifmeme.R.id.importFromFreeButton;
    public static final int firstOptionBox = com.obletix.videogifmeme.R.id.firstOptionBox;
    public static final int secondOptionBox = com.obletix.videogifmeme.R.id.secondOptionBox;
    public static final int thirdOptionBox = com.obletix.videogifmeme.R.id.thirdOptionBox;
    /**
     * These upper-case fields read camel-case entries, for example FRAME_IMAGE reads frameImage.
     * previewImage, nextLayout, durationText, startTimeText, endTimeText, actionInactive,
     * actionHelp and actionRotate below reread several of the same entries, so each such pair
     * holds one value.
     */
    public static final int FRAME_IMAGE = com.obletix.videogifmeme.R.id.frameImage;
    /**
     * PROGRESS_BAR and progressBar both read R.id.progressBar and are equal.
     */
    public static final int PROGRESS_BAR = com.obletix.videogifmeme.R.id.progressBar;
    /**
     * NEXT_STEP reads R.id.nextStep, while the field named nextStep further down reads
     * R.id.layoutNextStep. Despite the names, the two are separate entries and not aliases.
     */
    public static final int NEXT_STEP = com.obletix.videogifmeme.R.id.nextStep;
    /**
     * RANGE_SEEK_BAR, rangeSeekBar and timeRangeSeekBar all read R.id.rangeSeekBar, so a match on
     * one is a match on all three.
     */
    public static final int RANGE_SEEK_BAR = com.obletix.videogifmeme.R.id.rangeSeekBar;
    public static final int DURATION_TEXT = com.obletix.videogifmeme.R.id.durationText;
    public static final int START_TIME_TEXT = com.obletix.videogifmeme.R.id.startTimeText;
    public static final int END_TIME_TEXT = com.obletix.videogifmeme.R.id.endTimeText;
    /**
     * MENU_HELP, menuHelp and actionHelp all read R.id.menuHelp, so a comparison against any one
     * of them also matches the others.
     */
    public static final int MENU_HELP = com.obletix.videogifmeme.R.id.menuHelp;
    /**
     * MENU_INFO reads R.id.menuInfo, which actionInactive below also reads. R.id.menuInactive is a
     * different entry.
     */
    public static final int MENU_INFO = com.obletix.videogifmeme.R.id.menuInfo;
    public static final int MENU_ROTATE = com.obletix.videogifmeme.R.id.menuRotate;
    /**
     * hourPicker through centisecondPicker read four separate entries. numberPicker near the end
     * reads durationNumberPicker, which is not one of these four.
     */
    public static final int hourPicker = com.obletix.videogifmeme.R.id.hourPicker;
    public static final int minutePicker = com.obletix.videogifmeme.R.id.minutePicker;
    public static final int secondPicker = com.obletix.videogifmeme.R.id.secondPicker;
    public static final int centisecondPicker = com.obletix.videogifmeme.R.id.centisecondPicker;
    public static final int durationHoursLayout = com.obletix.videogifmeme.R.id.durationHoursLayout;
    public static final int durationLayout = com.obletix.videogifmeme.R.id.durationLayout;
    /**
     * From acceptButton to upgradeButton, each field reads the entry of its own name, and none of
     * them is aliased by a later field.
     */
    public static final int acceptButton = com.obletix.videogifmeme.R.id.acceptButton;
    public static final int adsSwitch = com.obletix.videogifmeme.R.id.adsSwitch;
    public static final int analyticsSwitch = com.obletix.videogifmeme.R.id.analyticsSwitch;
    /**
     * colorPickView, colorPickerView and color_picker_view read three separate entries, so these
     * look-alike names are not interchangeable.
     */
    public static final int colorPickView = com.obletix.videogifmeme.R.id.colorPickView;
    public static final int confirmButton = com.obletix.videogifmeme.R.id.confirmButton;
    public static final int consentButton = com.obletix.videogifmeme.R.id.consentButton;
    public static final int consentExplainDataText = com.obletix.videogifmeme.R.id.consentExplainDataText;
    public static final int consentExplainTrackText = com.obletix.videogifmeme.R.id.consentExplainTrackText;
    public static final int consentOrProSubtitle = com.obletix.videogifmeme.R.id.consentOrProSubtitle;
    public static final int consentOrProTitle = com.obletix.videogifmeme.R.id.consentOrProTitle;
    public static final int consentPrivacyText = com.obletix.videogifmeme.R.id.consentPrivacyText;
    public static final int consentTitleText = com.obletix.videogifmeme.R.id.consentTitleText;
    public static final int dialogCancelButton = com.obletix.videogifmeme.R.id.dialogCancelButton;
    public static final int dialogOkButton = com.obletix.videogifmeme.R.id.dialogOkButton;
    public static final int termsDisclaimerText = com.obletix.videogifmeme.R.id.termsDisclaimerText;
    public static final int termsLinkText = com.obletix.videogifmeme.R.id.termsLinkText;
    public static final int manageOptionsButton = com.obletix.videogifmeme.R.id.manageOptionsButton;
    public static final int termsHeaderText = com.obletix.videogifmeme.R.id.termsHeaderText;
    public static final int optionsLayout = com.obletix.videogifmeme.R.id.optionsLayout;
    public static final int planBadgeText = com.obletix.videogifmeme.R.id.planBadgeText;
    public static final int planPriceText = com.obletix.videogifmeme.R.id.planPriceText;
    public static final int planTitleText = com.obletix.videogifmeme.R.id.planTitleText;
    public static final int upgradeButton = com.obletix.videogifmeme.R.id.upgradeButton;
    /**
     * editSearch, buttonSearch and recyclerResults read different entries from searchInput,
     * searchButton and resultsList. Swapping one for its look-alike selects another id.
     */
    public static final int editSearch = com.obletix.videogifmeme.R.id.editSearch;
    public static final int buttonSearch = com.obletix.videogifmeme.R.id.buttonSearch;
    public static final int recyclerResults = com.obletix.videogifmeme.R.id.recyclerResults;
    public static final int sortSelector = com.obletix.videogifmeme.R.id.sortSelector;
    public static final int imageThumbnail = com.obletix.videogifmeme.R.id.imageThumbnail;
    public static final int searchInput = com.obletix.videogifmeme.R.id.searchInput;
    public static final int searchButton = com.obletix.videogifmeme.R.id.searchButton;
    public static final int backButton = com.obletix.videogifmeme.R.id.backButton;
    public static final int resultsList = com.obletix.videogifmeme.R.id.resultsList;
    public static final int thumbnail = com.obletix.videogifmeme.R.id.thumbnail;
    /**
     * action_settings and action_go_home read their own entries and are separate from
     * actionMainMenu, actionNoOp and the menu fields.
     */
    public static final int action_settings = com.obletix.videogifmeme.R.id.action_settings;
    public static final int action_go_home = com.obletix.videogifmeme.R.id.action_go_home;
    public static final int mediaContainer = com.obletix.videogifmeme.R.id.mediaContainer;
    public static final int videoView = com.obletix.videogifmeme.R.id.videoView;
    public static final int gifImageView = com.obletix.videogifmeme.R.id.gifImageView;
    /**
     * buttonSaveL, buttonShareL and buttonEditL are separate entries from saveButton, shareButton
     * and the other unsuffixed buttons.
     */
    public static final int buttonSaveL = com.obletix.videogifmeme.R.id.buttonSaveL;
    public static final int buttonShareL = com.obletix.videogifmeme.R.id.buttonShareL;
    public static final int buttonEditL = com.obletix.videogifmeme.R.id.buttonEditL;
    public static final int textFileSize = com.obletix.videogifmeme.R.id.textFileSize;
    /**
     * From alignButton0 down to upperCaseOnButton, each field reads the entry of its own name.
     * Many later fields reread entries from this run, for example bottomBar reads layoutBottom and
     * captionEditText reads editCaption.
     */
    public static final int alignButton0 = com.obletix.videogifmeme.R.id.alignButton0;
    public static final int alignButton1 = com.obletix.videogifmeme.R.id.alignButton1;
    public static final int alignButton2 = com.obletix.videogifmeme.R.id.alignButton2;
    public static final int applyButton = com.obletix.videogifmeme.R.id.applyButton;
    public static final int auto_fit_check_box = com.obletix.videogifmeme.R.id.auto_fit_check_box;
    public static final int borderCheckBox = com.obletix.videogifmeme.R.id.borderCheckBox;
    public static final int bottomSpinner = com.obletix.videogifmeme.R.id.bottomSpinner;
    /**
     * buttonAddCaption is also read by addCaptionLayout, and buttonAddImage by stickerAddLayout
     * below.
     */
    public static final int buttonAddCaption = com.obletix.videogifmeme.R.id.buttonAddCaption;
    public static final int buttonAddImage = com.obletix.videogifmeme.R.id.buttonAddImage;
    public static final int buttonColor = com.obletix.videogifmeme.R.id.buttonColor;
    /**
     * buttonDeleteSticker is also the value of lockButton below, while lockCaptionButton reads
     * buttonLock instead.
     */
    public static final int buttonDeleteSticker = com.obletix.videogifmeme.R.id.buttonDeleteSticker;
    public static final int buttonEditSticker = com.obletix.videogifmeme.R.id.buttonEditSticker;
    public static final int buttonLock = com.obletix.videogifmeme.R.id.buttonLock;
    /**
     * buttonNext is reread by nextStepLayout. It is a separate entry from both R.id.nextStep and
     * R.id.layoutNextStep.
     */
    public static final int buttonNext = com.obletix.videogifmeme.R.id.buttonNext;
    public static final int buttonSticker = com.obletix.videogifmeme.R.id.buttonSticker;
    public static final int buttonTextSettings = com.obletix.videogifmeme.R.id.buttonTextSettings;
    /**
     * cancelButton and cancel_button read different entries, as do okLayout and ok_button below.
     */
    public static final int cancelButton = com.obletix.videogifmeme.R.id.cancelButton;
    public static final int cancelLayout = com.obletix.videogifmeme.R.id.cancelLayout;
    public static final int cancel_button = com.obletix.videogifmeme.R.id.cancel_button;
    /**
     * captionControls is reread by captionEditLayout, and stickerControls by stickerTimeLayout, so
     * each has two names.
     */
    public static final int captionControls = com.obletix.videogifmeme.R.id.captionControls;
    public static final int captionPanel = com.obletix.videogifmeme.R.id.captionPanel;
    public static final int colorPickerView = com.obletix.videogifmeme.R.id.colorPickerView;
    public static final int currentColorView = com.obletix.videogifmeme.R.id.currentColorView;
    public static final int editCaption = com.obletix.videogifmeme.R.id.editCaption;
    public static final int enabled_check_box = com.obletix.videogifmeme.R.id.enabled_check_box;
    public static final int firstChoiceRow = com.obletix.videogifmeme.R.id.firstChoiceRow;
    public static final int fontEditorButton = com.obletix.videogifmeme.R.id.fontEditorButton;
    public static final int fontSpinner = com.obletix.videogifmeme.R.id.fontSpinner;
    public static final int hexColorEdit = com.obletix.videogifmeme.R.id.hexColorEdit;
    public static final int imageSecondChoiceRow = com.obletix.videogifmeme.R.id.imageSecondChoiceRow;
    public static final int labelAddOwnImage = com.obletix.videogifmeme.R.id.labelAddOwnImage;
    public static final int labelAddTextSticker = com.obletix.videogifmeme.R.id.labelAddTextSticker;
    public static final int labelAddVector = com.obletix.videogifmeme.R.id.labelAddVector;
    /**
     * layoutAddCaption is reread by idleRow, layoutBottom by bottomBar, layoutStartTime by
     * timeRangeRow and layoutTimeRow by timeRangeLayout.
     */
    public static final int layoutAddCaption = com.obletix.videogifmeme.R.id.layoutAddCaption;
    public static final int layoutBottom = com.obletix.videogifmeme.R.id.layoutBottom;
    public static final int layoutStartTime = com.obletix.videogifmeme.R.id.layoutStartTime;
    public static final int layoutTimeRow = com.obletix.videogifmeme.R.id.layoutTimeRow;
    public static final int leftSpinner = com.obletix.videogifmeme.R.id.leftSpinner;
    public static final int menuBorder = com.obletix.videogifmeme.R.id.menuBorder;
    /**
     * menuHelp equals MENU_HELP and actionHelp. menuNoOp, menuBorder and menuReturnToMain are
     * reread as menuDisabled, menuAddBorder and menuMainMenu.
     */
    public static final int menuHelp = com.obletix.videogifmeme.R.id.menuHelp;
    public static final int menuNoOp = com.obletix.videogifmeme.R.id.menuNoOp;
    public static final int menuResetCaptions = com.obletix.videogifmeme.R.id.menuResetCaptions;
    public static final int menuReturnToMain = com.obletix.videogifmeme.R.id.menuReturnToMain;
    public static final int menuUndo = com.obletix.videogifmeme.R.id.menuUndo;
    public static final int okLayout = com.obletix.videogifmeme.R.id.okLayout;
    public static final int ok_button = com.obletix.videogifmeme.R.id.ok_button;
    public static final int overrideCheckBox = com.obletix.videogifmeme.R.id.overrideCheckBox;
    public static final int pickColorLayout = com.obletix.videogifmeme.R.id.pickColorLayout;
    public static final int presetBorderSizeText = com.obletix.videogifmeme.R.id.presetBorderSizeText;
    public static final int presetBorderText = com.obletix.videogifmeme.R.id.presetBorderText;
    public static final int presetCheckBox = com.obletix.videogifmeme.R.id.presetCheckBox;
    public static final int presetDeleteButton = com.obletix.videogifmeme.R.id.presetDeleteButton;
    public static final int presetEditButton = com.obletix.videogifmeme.R.id.presetEditButton;
    public static final int presetFgText = com.obletix.videogifmeme.R.id.presetFgText;
    public static final int presetFontText = com.obletix.videogifmeme.R.id.presetFontText;
    public static final int presetLinesText = com.obletix.videogifmeme.R.id.presetLinesText;
    public static final int presetNameText = com.obletix.videogifmeme.R.id.presetNameText;
    public static final int presetRowContainer = com.obletix.videogifmeme.R.id.presetRowContainer;
    public static final int presetSizeText = com.obletix.videogifmeme.R.id.presetSizeText;
    /**
     * previewFrame is reread by frameContainer.
     */
    public static final int previewFrame = com.obletix.videogifmeme.R.id.previewFrame;
    /**
     * progressBar reads the same entry as PROGRESS_BAR.
     */
    public static final int progressBar = com.obletix.videogifmeme.R.id.progressBar;
    public static final int rangeSeekBar = com.obletix.videogifmeme.R.id.rangeSeekBar;
    public static final int recentColorFirst = com.obletix.videogifmeme.R.id.recentColorFirst;
    public static final int recentColorFourth = com.obletix.videogifmeme.R.id.recentColorFourth;
    public static final int recentColorSecond = com.obletix.videogifmeme.R.id.recentColorSecond;
    public static final int recentColorThird = com.obletix.videogifmeme.R.id.recentColorThird;
    public static final int reset_row = com.obletix.videogifmeme.R.id.reset_row;
    public static final int rightSpinner = com.obletix.videogifmeme.R.id.rightSpinner;
    public static final int savePresetButton = com.obletix.videogifmeme.R.id.savePresetButton;
    /**
     * seekBarTransparency is reread by transparencySeekBar.
     */
    public static final int seekBarTransparency = com.obletix.videogifmeme.R.id.seekBarTransparency;
    public static final int settingsTabLayout = com.obletix.videogifmeme.R.id.settingsTabLayout;
    public static final int settingsViewPager = com.obletix.videogifmeme.R.id.settingsViewPager;
    public static final int shadowCheckBox = com.obletix.videogifmeme.R.id.shadowCheckBox;
    public static final int shadowSeekBar = com.obletix.videogifmeme.R.id.shadowSeekBar;
    public static final int sharedExtraChoiceRow = com.obletix.videogifmeme.R.id.sharedExtraChoiceRow;
    public static final int spacingSeekBar = com.obletix.videogifmeme.R.id.spacingSeekBar;
    /**
     * spinnerItemText and spinnerText both read R.id.spinnerItemText, so they are one value under
     * two names. No separate spinnerText entry is referenced.
     */
    public static final int spinnerItemText = com.obletix.videogifmeme.R.id.spinnerItemText;
    public static final int spinnerText = com.obletix.videogifmeme.R.id.spinnerItemText;
    public static final int stickerControls = com.obletix.videogifmeme.R.id.stickerControls;
    public static final int strokeSeekBar = com.obletix.videogifmeme.R.id.strokeSeekBar;
    public static final int styleSpinner = com.obletix.videogifmeme.R.id.styleSpinner;
    public static final int style_both_option = com.obletix.videogifmeme.R.id.style_both_option;
    public static final int style_italic_option = com.obletix.videogifmeme.R.id.style_italic_option;
    public static final int style_none_option = com.obletix.videogifmeme.R.id.style_none_option;
    public static final int style_underlined_option = com.obletix.videogifmeme.R.id.style_underlined_option;
    /**
     * tabLayout and tab_layout read different entries, as do tabsViewPager and view_pager, and
     * settingsTabLayout and settingsViewPager.
     */
    public static final int tabLayout = com.obletix.videogifmeme.R.id.tabLayout;
    public static final int tabsViewPager = com.obletix.videogifmeme.R.id.tabsViewPager;
    public static final int textEndTime = com.obletix.videogifmeme.R.id.textEndTime;
    /**
     * textHint is reread by rangeHint, and textTemplate1 and textTemplate2 by captionButtonLeft
     * and captionButtonRight.
     */
    public static final int textHint = com.obletix.videogifmeme.R.id.textHint;
    public static final int textSizeEdit = com.obletix.videogifmeme.R.id.textSizeEdit;
    public static final int textStartTime = com.obletix.videogifmeme.R.id.textStartTime;
    public static final int textTemplate1 = com.obletix.videogifmeme.R.id.textTemplate1;
    public static final int textTemplate2 = com.obletix.videogifmeme.R.id.textTemplate2;
    public static final int toggle_icon = com.obletix.videogifmeme.R.id.toggle_icon;
    public static final int toggle_switch = com.obletix.videogifmeme.R.id.toggle_switch;
    public static final int topSpinner = com.obletix.videogifmeme.R.id.topSpinner;
    public static final int upperCaseOffButton = com.obletix.videogifmeme.R.id.upperCaseOffButton;
    public static final int upperCaseOnButton = com.obletix.videogifmeme.R.id.upperCaseOnButton;
    /**
     * From action_background to view_pager, each field reads the entry of its own name, and no
     * other field here reads any of these entries.
     */
    public static final int action_background = com.obletix.videogifmeme.R.id.action_background;
    public static final int checkIcon = com.obletix.videogifmeme.R.id.checkIcon;
    public static final int deleteButton = com.obletix.videogifmeme.R.id.deleteButton;
    public static final int emptyIcon = com.obletix.videogifmeme.R.id.emptyIcon;
    public static final int emptyLayout = com.obletix.videogifmeme.R.id.emptyLayout;
    public static final int emptyPlaceholder = com.obletix.videogifmeme.R.id.emptyPlaceholder;
    public static final int emptyStateRoot = com.obletix.videogifmeme.R.id.emptyStateRoot;
    public static final int itemContainer = com.obletix.videogifmeme.R.id.itemContainer;
    public static final int leftIcon = com.obletix.videogifmeme.R.id.leftIcon;
    public static final int leftLabel = com.obletix.videogifmeme.R.id.leftLabel;
    public static final int main_container = com.obletix.videogifmeme.R.id.main_container;
    public static final int overlayContainer = com.obletix.videogifmeme.R.id.overlayContainer;
    public static final int overlayIcon = com.obletix.videogifmeme.R.id.overlayIcon;
    /**
     * recyclerView is separate from recyclerResults, recyclerImages and the recyclerMedia entry
     * that mediaRecyclerView reads.
     */
    public static final int recyclerView = com.obletix.videogifmeme.R.id.recyclerView;
    public static final int rightIcon = com.obletix.videogifmeme.R.id.rightIcon;
    public static final int rightLabel = com.obletix.videogifmeme.R.id.rightLabel;
    public static final int selectAllButton = com.obletix.videogifmeme.R.id.selectAllButton;
    public static final int sendButton = com.obletix.videogifmeme.R.id.sendButton;
    public static final int shareButton = com.obletix.videogifmeme.R.id.shareButton;
    public static final int sticker_root = com.obletix.videogifmeme.R.id.sticker_root;
    public static final int tab_icon = com.obletix.videogifmeme.R.id.tab_icon;
    public static final int tab_layout = com.obletix.videogifmeme.R.id.tab_layout;
    public static final int view_pager = com.obletix.videogifmeme.R.id.view_pager;
    /**
     * From autoRemoveButton to zoomPanel, each field reads its own entry, with no aliases among
     * them.
     */
    public static final int autoRemoveButton = com.obletix.videogifmeme.R.id.autoRemoveButton;
    public static final int backgroundPanel = com.obletix.videogifmeme.R.id.backgroundPanel;
    public static final int chessBoard = com.obletix.videogifmeme.R.id.chessBoard;
    public static final int colorPanel = com.obletix.videogifmeme.R.id.colorPanel;
    public static final int confidenceBar = com.obletix.videogifmeme.R.id.confidenceBar;
    public static final int edgeBar = com.obletix.videogifmeme.R.id.edgeBar;
    public static final int editorPanel = com.obletix.videogifmeme.R.id.editorPanel;
    public static final int eraserPanel = com.obletix.videogifmeme.R.id.eraserPanel;
    public static final int gestureLayout = com.obletix.videogifmeme.R.id.gestureLayout;
    public static final int magicWandPanel = com.obletix.videogifmeme.R.id.magicWandPanel;
    public static final int offsetBar = com.obletix.videogifmeme.R.id.offsetBar;
    /**
     * redoButton, redoLabel, undoButton and undoLabel are four entries, separate from menuUndo
     * above.
     */
    public static final int redoButton = com.obletix.videogifmeme.R.id.redoButton;
    public static final int redoLabel = com.obletix.videogifmeme.R.id.redoLabel;
    public static final int resetButton = com.obletix.videogifmeme.R.id.resetButton;
    public static final int revealSizeBar = com.obletix.videogifmeme.R.id.revealSizeBar;
    public static final int saveItem = com.obletix.videogifmeme.R.id.saveItem;
    public static final int toleranceBar = com.obletix.videogifmeme.R.id.toleranceBar;
    public static final int toolbarLayout = com.obletix.videogifmeme.R.id.toolbarLayout;
    public static final int toolbarScroll = com.obletix.videogifmeme.R.id.toolbarScroll;
    public static final int undeleteButton = com.obletix.videogifmeme.R.id.undeleteButton;
    public static final int undoButton = com.obletix.videogifmeme.R.id.undoButton;
    public static final int undoLabel = com.obletix.videogifmeme.R.id.undoLabel;
    public static final int zoomPanel = com.obletix.videogifmeme.R.id.zoomPanel;
    /**
     * Seven tab entries start at tabZero, while the six icon entries start at iconOne, so the two
     * sets are not numbered alike.
     */
    public static final int tabZero = com.obletix.videogifmeme.R.id.tabZero;
    public static final int tabOne = com.obletix.videogifmeme.R.id.tabOne;
    public static final int tabTwo = com.obletix.videogifmeme.R.id.tabTwo;
    public static final int tabThree = com.obletix.videogifmeme.R.id.tabThree;
    public static final int tabFour = com.obletix.videogifmeme.R.id.tabFour;
    public static final int tabFive = com.obletix.videogifmeme.R.id.tabFive;
    public static final int tabSix = com.obletix.videogifmeme.R.id.tabSix;
    public static final int iconOne = com.obletix.videogifmeme.R.id.iconOne;
    public static final int iconTwo = com.obletix.videogifmeme.R.id.iconTwo;
    public static final int iconThree = com.obletix.videogifmeme.R.id.iconThree;
    public static final int iconFour = com.obletix.videogifmeme.R.id.iconFour;
    public static final int iconFive = com.obletix.videogifmeme.R.id.iconFive;
    public static final int iconSix = com.obletix.videogifmeme.R.id.iconSix;
    /**
     * colorPair0 through colorPair9 are ten separate entries numbered from zero. As plain fields
     * rather than an array, reaching one by number needs every name spelled out.
     */
    public static final int colorPair0 = com.obletix.videogifmeme.R.id.colorPair0;
    public static final int colorPair1 = com.obletix.videogifmeme.R.id.colorPair1;
    public static final int colorPair2 = com.obletix.videogifmeme.R.id.colorPair2;
    public static final int colorPair3 = com.obletix.videogifmeme.R.id.colorPair3;
    public static final int colorPair4 = com.obletix.videogifmeme.R.id.colorPair4;
    public static final int colorPair5 = com.obletix.videogifmeme.R.id.colorPair5;
    public static final int colorPair6 = com.obletix.videogifmeme.R.id.colorPair6;
    public static final int colorPair7 = com.obletix.videogifmeme.R.id.colorPair7;
    public static final int colorPair8 = com.obletix.videogifmeme.R.id.colorPair8;
    public static final int colorPair9 = com.obletix.videogifmeme.R.id.colorPair9;
    /**
     * previewImage reads R.id.frameImage, the same as FRAME_IMAGE.
     */
    public static final int previewImage = com.obletix.videogifmeme.R.id.frameImage;
    /**
     * nextLayout reads R.id.nextStep like NEXT_STEP, not R.id.layoutNextStep like nextStep and
     * nextButton.
     */
    public static final int nextLayout = com.obletix.videogifmeme.R.id.nextStep;
    /**
     * durationText, startTimeText and endTimeText hold exactly the values of DURATION_TEXT,
     * START_TIME_TEXT and END_TIME_TEXT.
     */
    public static final int durationText = com.obletix.videogifmeme.R.id.durationText;
    public static final int startTimeText = com.obletix.videogifmeme.R.id.startTimeText;
    public static final int endTimeText = com.obletix.videogifmeme.R.id.endTimeText;
    /**
     * actionInactive reads R.id.menuInfo, the same as MENU_INFO. It does not read
     * R.id.menuInactive, which menuInactive and menuNoAction read.
     */
    public static final int actionInactive = com.obletix.videogifmeme.R.id.menuInfo;
    public static final int actionHelp = com.obletix.videogifmeme.R.id.menuHelp;
    /**
     * actionRotate reads R.id.menuRotate, the same as MENU_ROTATE.
     */
    public static final int actionRotate = com.obletix.videogifmeme.R.id.menuRotate;
    /**
     * From presetSaveButton to presetStyleSpinner, each field reads its own entry. presetSizeEdit,
     * presetSizeBar and presetSizeText are three distinct entries.
     */
    public static final int presetSaveButton = com.obletix.videogifmeme.R.id.presetSaveButton;
    public static final int presetBackButton = com.obletix.videogifmeme.R.id.presetBackButton;
    public static final int presetSizeEdit = com.obletix.videogifmeme.R.id.presetSizeEdit;
    public static final int presetToggleOn = com.obletix.videogifmeme.R.id.presetToggleOn;
    public static final int presetToggleOff = com.obletix.videogifmeme.R.id.presetToggleOff;
    public static final int presetAlignLeft = com.obletix.videogifmeme.R.id.presetAlignLeft;
    public static final int presetAlignCenter = com.obletix.videogifmeme.R.id.presetAlignCenter;
    public static final int presetAlignRight = com.obletix.videogifmeme.R.id.presetAlignRight;
    public static final int presetFontSpinner = com.obletix.videogifmeme.R.id.presetFontSpinner;
    public static final int presetSizeBar = com.obletix.videogifmeme.R.id.presetSizeBar;
    public static final int presetOffsetBar = com.obletix.videogifmeme.R.id.presetOffsetBar;
    public static final int presetSpacingBar = com.obletix.videogifmeme.R.id.presetSpacingBar;
    public static final int presetPrimaryColor = com.obletix.videogifmeme.R.id.presetPrimaryColor;
    public static final int presetSecondaryColor = com.obletix.videogifmeme.R.id.presetSecondaryColor;
    public static final int presetStyleSpinner = com.obletix.videogifmeme.R.id.presetStyleSpinner;
    /**
     * hex_input, color_picker_view and color_preview are separate from hexColorEdit,
     * colorPickerView and currentColorView above.
     */
    public static final int hex_input = com.obletix.videogifmeme.R.id.hex_input;
    public static final int color_picker_view = com.obletix.videogifmeme.R.id.color_picker_view;
    public static final int color_preview = com.obletix.videogifmeme.R.id.color_preview;
    /**
     * swatch_1 to swatch_4 are separate from recentColorFirst through recentColorFourth.
     */
    public static final int swatch_1 = com.obletix.videogifmeme.R.id.swatch_1;
    public static final int swatch_2 = com.obletix.videogifmeme.R.id.swatch_2;
    public static final int swatch_3 = com.obletix.videogifmeme.R.id.swatch_3;
    public static final int swatch_4 = com.obletix.videogifmeme.R.id.swatch_4;
    /**
     * neutral_button and neutral_row read their own entries and have no alias in this class.
     */
    public static final int neutral_button = com.obletix.videogifmeme.R.id.neutral_button;
    public static final int neutral_row = com.obletix.videogifmeme.R.id.neutral_row;
    /**
     * From bottomBar to lockButton, each field renames an entry already read above. For example,
     * bottomBar equals layoutBottom.
     */
    public static final int bottomBar = com.obletix.videogifmeme.R.id.layoutBottom;
    /**
     * nextStepLayout reads R.id.buttonNext, so it equals buttonNext and not NEXT_STEP or nextStep.
     */
    public static final int nextStepLayout = com.obletix.videogifmeme.R.id.buttonNext;
    public static final int addCaptionLayout = com.obletix.videogifmeme.R.id.buttonAddCaption;
    public static final int stickerLayout = com.obletix.videogifmeme.R.id.buttonSticker;
    /**
     * stickerAddLayout reads R.id.buttonAddImage and stickerLayout reads R.id.buttonSticker.
     */
    public static final int stickerAddLayout = com.obletix.videogifmeme.R.id.buttonAddImage;
    /**
     * lockCaptionButton reads R.id.buttonLock and equals buttonLock.
     */
    public static final int lockCaptionButton = com.obletix.videogifmeme.R.id.buttonLock;
    public static final int colorButton = com.obletix.videogifmeme.R.id.buttonColor;
    public static final int textSettingsButton = com.obletix.videogifmeme.R.id.buttonTextSettings;
    public static final int captionEditLayout = com.obletix.videogifmeme.R.id.captionControls;
    public static final int stickerTimeLayout = com.obletix.videogifmeme.R.id.stickerControls;
    /**
     * timeRangeSeekBar is a third name for R.id.rangeSeekBar.
     */
    public static final int timeRangeSeekBar = com.obletix.videogifmeme.R.id.rangeSeekBar;
    public static final int captionEditText = com.obletix.videogifmeme.R.id.editCaption;
    public static final int rangeHint = com.obletix.videogifmeme.R.id.textHint;
    /**
     * timeRangeLayout reads R.id.layoutTimeRow, while timeRangeRow on the next line reads
     * R.id.layoutStartTime.
     */
    public static final int timeRangeLayout = com.obletix.videogifmeme.R.id.layoutTimeRow;
    public static final int timeRangeRow = com.obletix.videogifmeme.R.id.layoutStartTime;
    /**
     * idleRow reads R.id.layoutAddCaption and equals layoutAddCaption.
     */
    public static final int idleRow = com.obletix.videogifmeme.R.id.layoutAddCaption;
    /**
     * captionButtonLeft and captionButtonRight read R.id.textTemplate1 and R.id.textTemplate2.
     */
    public static final int captionButtonLeft = com.obletix.videogifmeme.R.id.textTemplate1;
    public static final int captionButtonRight = com.obletix.videogifmeme.R.id.textTemplate2;
    public static final int frameContainer = com.obletix.videogifmeme.R.id.previewFrame;
    public static final int transparencySeekBar = com.obletix.videogifmeme.R.id.seekBarTransparency;
    /**
     * lockButton reads R.id.buttonDeleteSticker and equals buttonDeleteSticker, not buttonLock or
     * lockCaptionButton.
     */
    public static final int lockButton = com.obletix.videogifmeme.R.id.buttonDeleteSticker;
    /**
     * addCaptionText, addStickerText and nextStepText read their own entries and have no aliases
     * here.
     */
    public static final int addCaptionText = com.obletix.videogifmeme.R.id.addCaptionText;
    public static final int addStickerText = com.obletix.videogifmeme.R.id.addStickerText;
    public static final int nextStepText = com.obletix.videogifmeme.R.id.nextStepText;
    /**
     * menuDisabled reads R.id.menuNoOp, menuAddBorder reads R.id.menuBorder and menuMainMenu reads
     * R.id.menuReturnToMain.
     */
    public static final int menuDisabled = com.obletix.videogifmeme.R.id.menuNoOp;
    public static final int menuAddBorder = com.obletix.videogifmeme.R.id.menuBorder;
    public static final int menuMainMenu = com.obletix.videogifmeme.R.id.menuReturnToMain;
    /**
     * fontList, fontListEmpty and addFontButton read their own entries.
     */
    public static final int fontList = com.obletix.videogifmeme.R.id.fontList;
    public static final int fontListEmpty = com.obletix.videogifmeme.R.id.fontListEmpty;
    public static final int addFontButton = com.obletix.videogifmeme.R.id.addFontButton;
    /**
     * From checkKeepAudio to videoPreview, each field reads its own entry. The fps, speed,
     * repetition, reverse and small-size entries among them are reread below under other names.
     */
    public static final int checkKeepAudio = com.obletix.videogifmeme.R.id.checkKeepAudio;
    public static final int checkReverse = com.obletix.videogifmeme.R.id.checkReverse;
    public static final int checkReverseLoop = com.obletix.videogifmeme.R.id.checkReverseLoop;
    public static final int checkSmallSize = com.obletix.videogifmeme.R.id.checkSmallSize;
    public static final int fileSizeText = com.obletix.videogifmeme.R.id.fileSizeText;
    public static final int gifFrame = com.obletix.videogifmeme.R.id.gifFrame;
    public static final int gifPreview = com.obletix.videogifmeme.R.id.gifPreview;
    public static final int hintLayout = com.obletix.videogifmeme.R.id.hintLayout;
    public static final int infoLayout = com.obletix.videogifmeme.R.id.infoLayout;
    public static final int layoutNextStep = com.obletix.videogifmeme.R.id.layoutNextStep;
    public static final int menuNone = com.obletix.videogifmeme.R.id.menuNone;
    public static final int previewContainer = com.obletix.videogifmeme.R.id.previewContainer;
    public static final int promoText = com.obletix.videogifmeme.R.id.promoText;
    public static final int removeAdsButton = com.obletix.videogifmeme.R.id.removeAdsButton;
    public static final int resolutionText = com.obletix.videogifmeme.R.id.resolutionText;
    public static final int saveButton = com.obletix.videogifmeme.R.id.saveButton;
    public static final int seekBarFps = com.obletix.videogifmeme.R.id.seekBarFps;
    public static final int seekBarRepetition = com.obletix.videogifmeme.R.id.seekBarRepetition;
    public static final int seekBarSpeed = com.obletix.videogifmeme.R.id.seekBarSpeed;
    public static final int subtitleText = com.obletix.videogifmeme.R.id.subtitleText;
    public static final int textFps = com.obletix.videogifmeme.R.id.textFps;
    public static final int textRepetition = com.obletix.videogifmeme.R.id.textRepetition;
    public static final int textSpeed = com.obletix.videogifmeme.R.id.textSpeed;
    public static final int videoFrame = com.obletix.videogifmeme.R.id.videoFrame;
    public static final int videoPreview = com.obletix.videogifmeme.R.id.videoPreview;
    /**
     * actionMainMenu and actionNoOp are separate entries from menuReturnToMain and menuNoOp.
     */
    public static final int actionMainMenu = com.obletix.videogifmeme.R.id.actionMainMenu;
    public static final int actionNoOp = com.obletix.videogifmeme.R.id.actionNoOp;
    /**
     * nextStep reads R.id.layoutNextStep, the same as layoutNextStep and nextButton. It differs
     * from NEXT_STEP and nextLayout, which read R.id.nextStep.
     */
    public static final int nextStep = com.obletix.videogifmeme.R.id.layoutNextStep;
    /**
     * fpsText and fpsLabel both read R.id.textFps, and fpsSeekBar reads R.id.seekBarFps.
     */
    public static final int fpsText = com.obletix.videogifmeme.R.id.textFps;
    public static final int fpsSeekBar = com.obletix.videogifmeme.R.id.seekBarFps;
    /**
     * speedText equals textSpeed and speedSeekBar equals seekBarSpeed.
     */
    public static final int speedText = com.obletix.videogifmeme.R.id.textSpeed;
    public static final int speedSeekBar = com.obletix.videogifmeme.R.id.seekBarSpeed;
    /**
     * repetitionText and repetitionLabel both read R.id.textRepetition, and repetitionSeekBar
     * reads R.id.seekBarRepetition.
     */
    public static final int repetitionText = com.obletix.videogifmeme.R.id.textRepetition;
    public static final int repetitionSeekBar = com.obletix.videogifmeme.R.id.seekBarRepetition;
    /**
     * reverseCheckBox reads R.id.checkReverse, a different entry from checkReverseLoop.
     */
    public static final int reverseCheckBox = com.obletix.videogifmeme.R.id.checkReverse;
    /**
     * forwardReverseCheckBox, reverseBothCheckBox and boomerangCheckBox all read
     * R.id.checkReverseLoop. Together with checkReverseLoop, four names share one value.
     */
    public static final int forwardReverseCheckBox = com.obletix.videogifmeme.R.id.checkReverseLoop;
    /**
     * jpgQualityCheckBox and qualityCheckBox both read R.id.checkSmallSize, giving three names for
     * one value.
     */
    public static final int jpgQualityCheckBox = com.obletix.videogifmeme.R.id.checkSmallSize;
    /**
     * menuInactive and menuNoAction both read R.id.menuInactive.
     */
    public static final int menuInactive = com.obletix.videogifmeme.R.id.menuInactive;
    /**
     * recyclerImages reads its own entry and is not reread by mediaRecyclerView, which reads
     * recyclerMedia.
     */
    public static final int recyclerImages = com.obletix.videogifmeme.R.id.recyclerImages;
    /**
     * scrollAspectRatios is reread by timelineScroll, and layoutAspectRatios by timelineContainer.
     */
    public static final int scrollAspectRatios = com.obletix.videogifmeme.R.id.scrollAspectRatios;
    public static final int layoutAspectRatios = com.obletix.videogifmeme.R.id.layoutAspectRatios;
    /**
     * textTotalTime is reread by totalTimeText.
     */
    public static final int textTotalTime = com.obletix.videogifmeme.R.id.textTotalTime;
    public static final int layoutRoot = com.obletix.videogifmeme.R.id.layoutRoot;
    /**
     * checkOutline reads R.id.checkSnapWidth and checkBorder reads R.id.checkSnapHeight. When
     * tracing these fields, search for the entry name, not the field name.
     */
    public static final int checkOutline = com.obletix.videogifmeme.R.id.checkSnapWidth;
    public static final int checkBorder = com.obletix.videogifmeme.R.id.checkSnapHeight;
    /**
     * cutButtonLayout reads R.id.rotateLayout.
     */
    public static final int cutButtonLayout = com.obletix.videogifmeme.R.id.rotateLayout;
    /**
     * numberPicker reads R.id.durationNumberPicker and checkBox reads R.id.durationApplyAll.
     */
    public static final int numberPicker = com.obletix.videogifmeme.R.id.durationNumberPicker;
    public static final int checkBox = com.obletix.videogifmeme.R.id.durationApplyAll;
    public static final int menuNoAction = com.obletix.videogifmeme.R.id.menuInactive;
    /**
     * nextButton is a third name for R.id.layoutNextStep.
     */
    public static final int nextButton = com.obletix.videogifmeme.R.id.layoutNextStep;
    public static final int fpsLabel = com.obletix.videogifmeme.R.id.textFps;
    public static final int repetitionLabel = com.obletix.videogifmeme.R.id.textRepetition;
    public static final int reverseBothCheckBox = com.obletix.videogifmeme.R.id.checkReverseLoop;
    public static final int qualityCheckBox = com.obletix.videogifmeme.R.id.checkSmallSize;
    /**
     * zoomPageButton, borderPageButton, zoomDoneButton and zoomPages read their own entries,
     * separate from zoomPanel.
     */
    public static final int zoomPageButton = com.obletix.videogifmeme.R.id.zoomPageButton;
    public static final int borderPageButton = com.obletix.videogifmeme.R.id.borderPageButton;
    public static final int zoomDoneButton = com.obletix.videogifmeme.R.id.zoomDoneButton;
    public static final int zoomPages = com.obletix.videogifmeme.R.id.zoomPages;
    /**
     * addMediaButton reads R.id.buttonAddMedia.
     */
    public static final int addMediaButton = com.obletix.videogifmeme.R.id.buttonAddMedia;
    public static final int boomerangCheckBox = com.obletix.videogifmeme.R.id.checkReverseLoop;
    /**
     * infoCheckBox reads R.id.checkInfo, which no other field here reads.
     */
    public static final int infoCheckBox = com.obletix.videogifmeme.R.id.checkInfo;
    /**
     * The media choice-row fields read their own entries, separate from firstChoiceRow,
     * imageSecondChoiceRow and sharedExtraChoiceRow.
     */
    public static final int mediaFourthChoiceRow = com.obletix.videogifmeme.R.id.mediaFourthChoiceRow;
    public static final int mediaLastChoiceRow = com.obletix.videogifmeme.R.id.mediaLastChoiceRow;
    /**
     * mediaRecyclerView reads R.id.recyclerMedia, distinct from recyclerView and recyclerImages.
     */
    public static final int mediaRecyclerView = com.obletix.videogifmeme.R.id.recyclerMedia;
    public static final int mediaRemoteChoiceRow = com.obletix.videogifmeme.R.id.mediaRemoteChoiceRow;
    public static final int mediaSecondChoiceRow = com.obletix.videogifmeme.R.id.mediaSecondChoiceRow;
    public static final int mediaThirdChoiceRow = com.obletix.videogifmeme.R.id.mediaThirdChoiceRow;
    /**
     * timelineContainer reads R.id.layoutAspectRatios, and timelineScroll on the next line reads
     * R.id.scrollAspectRatios.
     */
    public static final int timelineContainer = com.obletix.videogifmeme.R.id.layoutAspectRatios;
    public static final int timelineScroll = com.obletix.videogifmeme.R.id.scrollAspectRatios;
    /**
     * totalTimeText reads R.id.textTotalTime and equals textTotalTime.
     */
    public static final int totalTimeText = com.obletix.videogifmeme.R.id.textTotalTime;
}

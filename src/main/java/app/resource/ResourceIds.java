/*
 * Holds integer identifier constants in nested holder classes grouped by kind, plus styleable
 * attribute arrays and the zero-based positions for reading entries from them. Nothing is
 * computed: every member is a static final value fixed at declaration. Several array entries
 * repeat values from AttrIds, which ties those two nested classes together, so renumbering an
 * attribute in one place but not the other breaks the match.
 */
package app.resource;

/**
 * The int fields are compile-time constants, so javac copies their values into each class that
 * uses them, and changing a value here means recompiling those callers too.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps the holder from being instantiated, because it serves only as
     * a namespace.
     */
    private ResourceIds() {
    }

    public static final class AttrIds {
        /**
         * Several attribute identifiers reappear verbatim inside the StyleableAttrs arrays; for
         * example, attr1 (2130968633) is the fourth entry of styleableAttrsOne.
         */
        public static final int attr1 = 2130968633;
        public static final int attr2 = 2130968988;
        public static final int attr3 = 2130969188;
        /**
         * attr4 through attr9 are the consecutive values 2130969190 to 2130969195, and those same
         * six open styleableAttrsFour, whose seventh entry 2130969196 has no constant here.
         */
        public static final int attr4 = 2130969190;
        public static final int attr5 = 2130969191;
        public static final int attr6 = 2130969192;
        public static final int attr7 = 2130969193;
        public static final int attr8 = 2130969194;
        public static final int attr9 = 2130969195;
        /**
         * The run resumes at 2130969197 after the gap at 2130969196; attr10 to attr12, together
         * with attr3 and attr21, all appear in styleableAttrsFive.
         */
        public static final int attr10 = 2130969197;
        public static final int attr11 = 2130969198;
        public static final int attr12 = 2130969199;
        /**
         * attr13 and attr20 are exactly the two entries of styleableAttrsTwo, while the
         * neighbouring value 2130969307 in styleableAttrsOne has no named constant.
         */
        public static final int attr13 = 2130969306;
        /**
         * attr14 to attr19 make up every entry of styleableAttrsThree except its first value,
         * 16842931.
         */
        public static final int attr14 = 2130969319;
        public static final int attr15 = 2130969320;
        public static final int attr16 = 2130969321;
        public static final int attr17 = 2130969370;
        public static final int attr18 = 2130969383;
        public static final int attr19 = 2130969384;
        public static final int attr20 = 2130969788;
        public static final int attr21 = 2130970003;

        private AttrIds() {
        }
    }

    /**
     * The four string identifiers are not contiguous: string3 is 18 above string2.
     */
    public static final class StringIds {
        public static final int string1 = 2131100510;
        public static final int string2 = 2131100511;
        public static final int string3 = 2131100529;
        public static final int string4 = 2131100532;

        private StringIds() {
        }
    }

    /**
     * Dimension identifiers form two consecutive blocks: dimen1 to dimen7 step by one from
     * 2131165327, and dimen8 to dimen22 step by one from 2131166177.
     */
    public static final class DimenIds {
        public static final int dimen1 = 2131165327;
        public static final int dimen2 = 2131165328;
        public static final int dimen3 = 2131165329;
        public static final int dimen4 = 2131165330;
        public static final int dimen5 = 2131165331;
        public static final int dimen6 = 2131165332;
        public static final int dimen7 = 2131165333;
        public static final int dimen8 = 2131166177;
        public static final int dimen9 = 2131166178;
        public static final int dimen10 = 2131166179;
        public static final int dimen11 = 2131166180;
        public static final int dimen12 = 2131166181;
        public static final int dimen13 = 2131166182;
        public static final int dimen14 = 2131166183;
        public static final int dimen15 = 2131166184;
        public static final int dimen16 = 2131166185;
        public static final int dimen17 = 2131166186;
        public static final int dimen18 = 2131166187;
        public static final int dimen19 = 2131166188;
        public static final int dimen20 = 2131166189;
        public static final int dimen21 = 2131166190;
        public static final int dimen22 = 2131166191;

        private DimenIds() {
        }
    }

    /**
     * Drawable identifiers step by one from 2131231510, except for one skipped value, 2131231518,
     * between drawable8 and drawable9.
     */
    public static final class DrawableIds {
        public static final int drawable1 = 2131231510;
        public static final int drawable2 = 2131231511;
        public static final int drawable3 = 2131231512;
        public static final int drawable4 = 2131231513;
        public static final int drawable5 = 2131231514;
        public static final int drawable6 = 2131231515;
        public static final int drawable7 = 2131231516;
        public static final int drawable8 = 2131231517;
        public static final int drawable9 = 2131231519;
        public static final int drawable10 = 2131231520;
        public static final int drawable11 = 2131231521;
        public static final int drawable12 = 2131231522;

        private DrawableIds() {
        }
    }

    /**
     * View identifiers are not ordered by name; for example, view27 (2131361811) is smaller than
     * view1 (2131361837).
     */
    public static final class ViewIds {
        /**
         * view1 to view7 are consecutive, running from 2131361837 to 2131361843.
         */
        public static final int view1 = 2131361837;
        public static final int view2 = 2131361838;
        public static final int view3 = 2131361839;
        public static final int view4 = 2131361840;
        public static final int view5 = 2131361841;
        public static final int view6 = 2131361842;
        public static final int view7 = 2131361843;
        public static final int view8 = 2131361855;
        public static final int view9 = 2131361857;
        public static final int view10 = 2131361858;
        public static final int view11 = 2131361864;
        public static final int view12 = 2131361865;
        public static final int view13 = 2131361893;
        public static final int view14 = 2131361910;
        public static final int view15 = 2131361912;
        public static final int view16 = 2131361976;
        public static final int view17 = 2131362141;
        public static final int view18 = 2131362169;
        public static final int view19 = 2131362261;
        public static final int view20 = 2131362288;
        public static final int view21 = 2131362290;
        public static final int view22 = 2131362301;
        public static final int view23 = 2131362329;
        public static final int view24 = 2131362363;
        public static final int view25 = 2131362367;
        public static final int view26 = 2131362368;
        /**
         * From here on, the odd-numbered names up to view71, followed by view72 to view74, step by
         * one from 2131361811 to 2131361836, which leads straight into view1's 2131361837. The
         * even-numbered names in between take larger, scattered values.
         */
        public static final int view27 = 2131361811;
        public static final int view28 = 2131362669;
        public static final int view29 = 2131361812;
        public static final int view30 = 2131362672;
        public static final int view31 = 2131361813;
        public static final int view32 = 2131362674;
        public static final int view33 = 2131361814;
        public static final int view34 = 2131362675;
        public static final int view35 = 2131361815;
        public static final int view36 = 2131362676;
        public static final int view37 = 2131361816;
        public static final int view38 = 2131362876;
        public static final int view39 = 2131361817;
        public static final int view40 = 2131362878;
        public static final int view41 = 2131361818;
        public static final int view42 = 2131362879;
        public static final int view43 = 2131361819;
        public static final int view44 = 2131362974;
        public static final int view45 = 2131361820;
        public static final int view46 = 2131362995;
        public static final int view47 = 2131361821;
        public static final int view48 = 2131362996;
        public static final int view49 = 2131361822;
        public static final int view50 = 2131362997;
        public static final int view51 = 2131361823;
        public static final int view52 = 2131362998;
        public static final int view53 = 2131361824;
        public static final int view54 = 2131363002;
        public static final int view55 = 2131361825;
        public static final int view56 = 2131363004;
        public static final int view57 = 2131361826;
        public static final int view58 = 2131363005;
        public static final int view59 = 2131361827;
        public static final int view60 = 2131363006;
        public static final int view61 = 2131361828;
        public static final int view62 = 2131363009;
        public static final int view63 = 2131361829;
        public static final int view64 = 2131363010;
        public static final int view65 = 2131361830;
        public static final int view66 = 2131363031;
        public static final int view67 = 2131361831;
        public static final int view68 = 2131363032;
        public static final int view69 = 2131361832;
        public static final int view70 = 2131363041;
        public static final int view71 = 2131361833;
        public static final int view72 = 2131361834;
        public static final int view73 = 2131361835;
        public static final int view74 = 2131361836;

        private ViewIds() {
        }
    }

    public static final class LayoutIds {
        public static final int layout1 = 2131427339;
        public static final int layout2 = 2131427405;

        private LayoutIds() {
        }
    }

    public static final class MiscIds {
        public static final int misc1 = 2131558458;
        public static final int misc2 = 2131558643;
        public static final int misc3 = 2131558644;
        public static final int misc4 = 2131558651;
        public static final int misc5 = 2131558652;
        public static final int misc6 = 2131558656;
        public static final int misc7 = 2131558657;

        private MiscIds() {
        }
    }

    public static final class StyleIds {
        public static final int style1 = 2131951762;
        public static final int style2 = 2131952153;

        private StyleIds() {
        }
    }

    /**
     * text1 to text5 lie close together between 2132017733 and 2132017741 with gaps, while text6
     * and text7 are adjacent.
     */
    public static final class TextIds {
        public static final int text1 = 2132017733;
        public static final int text2 = 2132017734;
        public static final int text3 = 2132017736;
        public static final int text4 = 2132017739;
        public static final int text5 = 2132017741;
        public static final int text6 = 2132018121;
        public static final int text7 = 2132018122;
        public static final int text8 = 2132018433;

        private TextIds() {
        }
    }

    /**
     * The index constants form runs that each restart at zero. Their run lengths of 10, 12, 2, 5,
     * 2, 7 and 7 match the array lengths below: Five has 10, Six has 12, Two and Seven have 2, One
     * has 5, and Three and Four have 7.
     */
    public static final class StyleableAttrs {
        /**
         * index1 to index10 cover 0 to 9, ten positions, the same count as styleableAttrsFive. For
         * example, styleableAttrsFive[index10] is 2130970003, the value of attr21, and a position
         * of 10 would fall outside that array.
         */
        public static final int index1 = 0;
        public static final int index2 = 1;
        public static final int index3 = 2;
        public static final int index4 = 3;
        public static final int index5 = 4;
        public static final int index6 = 5;
        public static final int index7 = 6;
        public static final int index8 = 7;
        public static final int index9 = 8;
        public static final int index10 = 9;
        /**
         * Values repeat across runs (index11 is 0, just like index1), so an index constant only
         * has meaning alongside the array it is used with. This run of twelve, 0 to 11, equals the
         * length of styleableAttrsSix.
         */
        public static final int index11 = 0;
        public static final int index12 = 1;
        public static final int index13 = 2;
        public static final int index14 = 3;
        public static final int index15 = 4;
        public static final int index16 = 5;
        public static final int index17 = 6;
        public static final int index18 = 7;
        public static final int index19 = 8;
        public static final int index20 = 9;
        public static final int index21 = 10;
        public static final int index22 = 11;
        /**
         * This two-position run, 0 and 1, matches the length of both styleableAttrsTwo and
         * styleableAttrsSeven.
         */
        public static final int index23 = 0;
        public static final int index24 = 1;
        /**
         * These five positions, 0 to 4, match the length of styleableAttrsOne; index28 (3) picks
         * its entry 2130968633, which is attr1.
         */
        public static final int index25 = 0;
        public static final int index26 = 1;
        public static final int index27 = 2;
        public static final int index28 = 3;
        public static final int index29 = 4;
        public static final int index30 = 0;
        public static final int index31 = 1;
        /**
         * index32 to index38 and index39 to index45 are two runs of seven, the length shared by
         * styleableAttrsThree and styleableAttrsFour; for example, styleableAttrsFour[index45] is
         * 2130969196.
         */
        public static final int index32 = 0;
        public static final int index33 = 1;
        public static final int index34 = 2;
        public static final int index35 = 3;
        public static final int index36 = 4;
        public static final int index37 = 5;
        public static final int index38 = 6;
        public static final int index39 = 0;
        public static final int index40 = 1;
        public static final int index41 = 2;
        public static final int index42 = 3;
        public static final int index43 = 4;
        public static final int index44 = 5;
        public static final int index45 = 6;

        /**
         * Every array lists its values in ascending numeric order, so inserting an identifier
         * mid-array shifts the positions after it, and the matching index constants would have to
         * shift as well.
         */
        public static final int[] styleableAttrsOne = {
                16843173, 16843551, 16844359, 2130968633, 2130969307
        };
        public static final int[] styleableAttrsTwo = {
                2130969306, 2130969788
        };
        public static final int[] styleableAttrsThree = {
                16842931, 2130969319, 2130969320, 2130969321, 2130969370, 2130969383, 2130969384
        };
        public static final int[] styleableAttrsFour = {
                2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196
        };
        /**
         * This array holds five values below the AttrIds range, followed by attr3, attr10, attr11,
         * attr12 and attr21 in that order.
         */
        public static final int[] styleableAttrsFive = {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130969188, 2130969197, 2130969198, 2130969199, 2130970003
        };
        /**
         * None of the twelve values here appears among the AttrIds constants.
         */
        public static final int[] styleableAttrsSix = {
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        /**
         * Its first value, 16843173, is also the first entry of styleableAttrsOne.
         */
        public static final int[] styleableAttrsSeven = {
                16843173, 16844052
        };

        private StyleableAttrs() {
        }
    }
}

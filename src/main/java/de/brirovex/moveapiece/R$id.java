/*
 * Maps view names from layout files to integer IDs that code passes to findViewById to reach
 * inflated views. An ID only finds a view inside a hierarchy whose layout declares it, and
 * findViewById returns null otherwise. Entries follow ascending ID order, which matches their
 * names sorted by character code.
 */
package de.brirovex.moveapiece;

/**
 * Abstract with only static fields, so it is never instantiated and its values are read straight
 * from the class.
 */
public abstract class R$id {

    /**
     * Each value shares the prefix 0x7f08: in the standard resource ID layout, 0x7f is the
     * application package byte, 0x08 the id type byte, and the low 16 bits the entry. So
     * 0x7f080031 is entry 0x0031, or 49.
     */
    public static int actionButtonsFlow = 0x7f080031;

    public static int boardMaxWidthGuideline = 0x7f080065;

    /**
     * Fields are static but not final, so each use reads the current value. They cannot serve as
     * case labels, so a switch over clicked view IDs has to be written as an if-else chain.
     */
    public static int boardView = 0x7f080066;

    public static int cameraControls = 0x7f08006f;

    public static int cameraHint = 0x7f080070;

    public static int cameraOutline = 0x7f080071;

    public static int cameraPreview = 0x7f080072;

    public static int cameraShutter = 0x7f080073;

    public static int chess960Barrier = 0x7f080080;

    public static int chess960CheckBox = 0x7f080081;

    public static int colorBlack = 0x7f08008a;

    public static int colorGroup = 0x7f08008b;

    public static int colorLabel = 0x7f08008c;

    public static int colorWhite = 0x7f08008d;

    public static int columnGuideline = 0x7f08008e;

    public static int deviateCheckBox = 0x7f0800ac;

    public static int difficultyEasier = 0x7f0800ae;

    public static int difficultyGroup = 0x7f0800af;

    public static int difficultyHarder = 0x7f0800b0;

    public static int difficultyLabel = 0x7f0800b1;

    public static int difficultyNormal = 0x7f0800b2;

    public static int emptyText = 0x7f0800cd;

    public static int evaluationRow = 0x7f0800d4;

    public static int evaluationSwitch = 0x7f0800d5;

    public static int evaluationText = 0x7f0800d6;

    public static int flipBoardButton = 0x7f0800e9;

    public static int hintButton = 0x7f0800fc;

    public static int hintCheckBox = 0x7f0800fd;

    public static int infoText = 0x7f08010e;

    public static int maiaRatingLabel = 0x7f080120;

    public static int maiaRatingSeekBar = 0x7f080121;

    /**
     * Menu item IDs share the same numbering as view IDs, so a menu callback can compare
     * MenuItem.getItemId() against these values with ==.
     */
    public static int menuAnalyzeGame = 0x7f08013c;

    public static int menuExportPgn = 0x7f08013d;

    public static int menuHelp = 0x7f08013e;

    public static int menuImportPgn = 0x7f08013f;

    public static int menuLicenses = 0x7f080140;

    public static int menuLoadPositionFromBoard = 0x7f080141;

    public static int menuOpeningLibrary = 0x7f080142;

    public static int menuPrivacyPolicy = 0x7f080143;

    public static int menuProgress = 0x7f080144;

    public static int menuSavePgn = 0x7f080145;

    public static int moreButton = 0x7f08014f;

    public static int moveHistoryLabel = 0x7f080151;

    public static int moveListScroll = 0x7f080152;

    public static int moveListText = 0x7f080153;

    public static int newGameButton = 0x7f08017c;

    public static int nextButton = 0x7f08017d;

    public static int nextPuzzleButton = 0x7f08017e;

    public static int noteText = 0x7f080184;

    public static int openingLabel = 0x7f08019d;

    public static int openingListView = 0x7f08019e;

    public static int openingSpinner = 0x7f08019f;

    public static int openingsTable = 0x7f0801a0;

    public static int opponentEngine = 0x7f0801a1;

    public static int opponentGroup = 0x7f0801a2;

    public static int opponentHuman = 0x7f0801a3;

    public static int opponentLabel = 0x7f0801a4;

    public static int opponentMaia = 0x7f0801a5;

    public static int opponentPuzzle = 0x7f0801a6;

    public static int opponentTraining = 0x7f0801a7;

    public static int pegasusButton = 0x7f0801b6;

    public static int pegasusMismatchText = 0x7f0801b7;

    public static int photoAdd = 0x7f0801ba;

    /**
     * Distinct by value from boardView and previewBoardView (0x7f0801bb against 0x7f080066 and
     * 0x7f0801c3), so a lookup for one never returns the others.
     */
    public static int photoBoardView = 0x7f0801bb;

    public static int photoCount = 0x7f0801bc;

    public static int photoTitle = 0x7f0801be;

    public static int previewBoardView = 0x7f0801c3;

    public static int previousButton = 0x7f0801c4;

    public static int progressText = 0x7f0801c5;

    public static int promotionBishop = 0x7f0801c8;

    public static int promotionKnight = 0x7f0801c9;

    public static int promotionQueen = 0x7f0801ca;

    public static int promotionRook = 0x7f0801cb;

    public static int puzzleRatingText = 0x7f0801cd;

    public static int puzzleRow = 0x7f0801ce;

    public static int puzzlesPlayedText = 0x7f0801cf;

    public static int redoButton = 0x7f0801d3;

    public static int resetOpeningsButton = 0x7f0801d5;

    public static int resetPuzzlesButton = 0x7f0801d6;

    public static int screenContent = 0x7f0801e4;

    public static int searchInput = 0x7f0801ea;

    public static int showSolutionButton = 0x7f0801fd;

    public static int sidePanel = 0x7f0801ff;

    public static int statusText = 0x7f08021c;

    public static int stepButtonBar = 0x7f08021d;

    public static int strengthLabel = 0x7f08021f;

    public static int strengthSeekBar = 0x7f080220;

    public static int toolbar = 0x7f08024a;

    public static int undoButton = 0x7f08025b;

    public static int variationSpinner = 0x7f080260;

    /**
     * The IDs are plain ints with no type check. Passing one to a method that expects a string or
     * layout ID compiles, but fails at runtime with Resources.NotFoundException.
     */
    public static int variationsCheckBox = 0x7f080261;
}

/*
 * Runs a calculator screen: onClick turns each button, through buttonToToken, into edits of a
 * token list plus one pending currentToken, whose kind lastTokenType records. buildExpression
 * renders that state as HTML, superscripting exponents and moving root indices. evaluate commits
 * the pending token, closes open brackets, converts the infix list to postfix by shunting-yard and
 * reduces it on a string stack into answer. A result then feeds the history preference, the memory
 * register and savedTokens for a repeated "=". It also picks theme and number format from
 * preferences, sizes fonts from screen height and loads ads with counters kept across stops.
 */
package com.bribevan.allinone;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One onClick handler serves every button that onCreate registers. The expression state lives in
 * tokens, currentToken, lastTokenType and openBrackets, and every input path must keep these four
 * consistent with each other.
 */
public class Basic extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Fetched again in each onResume and null-checked before use, so a missing system service only
     * silences the click sound.
     */
    AudioManager audioManager;
    Vibrator vibrator;
    /**
     * Set by the load callback in onCreate and cleared to null once the ad is shown, so one loaded
     * ad is shown at most once.
     */
    InterstitialAd interstitialAd;
    /**
     * Besides the listed kinds, onClick also stores '(', ')', 'u' (sign), 'E', 'p' (power), 'b'
     * (root), 'r' (factorial) and '=' (a result is shown). Percent, memory recall, random and
     * squared set ')' so their value acts like a closed operand.
     */
    char lastTokenType = 'x'; // n: number, o: operator, f: function, c: constant, x: empty
    /**
     * Base for all font sizes: screen height divided by 9, or by 12 in scientific portrait mode.
     * resizeTextViews scales it per kind of view.
     */
    int unitSize;
    /**
     * Loaded from the "interval" preference in onStart and stored plus one in onStop. Each launch
     * method lowers it by one before opening another screen. clear_all shows the interstitial once
     * it reaches 4 and then resets it to 0.
     */
    long adCountdown;
    /**
     * Chosen from the "calculatormode" preference in onCreate; it selects the portrait layout
     * groups and the text-size factors.
     */
    boolean scientificMode;
    char angleMode = 'd'; // d: degrees, r: radians
    /**
     * Chooses which token buttonToToken returns for sin, cos, tan, ln, log, sqrt and pow, and
     * which labels updateFunctionLabels draws.
     */
    char inverseMode = 'n'; // n: normal, y: inverse
    /**
     * Replaced only when evaluate ends with exactly one value. Ans tokens, the hint line and the
     * memory keys read it.
     */
    double answer = 0; // answer of the last calculation
    /**
     * Changed by the memory keys. The MR button colour shows whether it is non-zero.
     */
    double memory = 0;
    /**
     * Operators are stored with surrounding spaces (" + ") and a sign as a bare "-". That spacing
     * is the only thing that lets tokenType tell a binary minus from a unary one.
     */
    LinkedList<String> tokens = new LinkedList<>(); // tokens entered by buttons
    /**
     * A snapshot of tokens including the pending token but without automatic closing brackets. A
     * repeated "=" restores it and evaluates it again.
     */
    LinkedList<String> savedTokens = new LinkedList<>();
    /**
     * Holds a number being typed, a raw unspaced operator, "(", ")", "E", "!", a constant, the "_"
     * placeholder for a missing exponent, or a result after "=". Null means nothing is pending.
     */
    String currentToken = null; // the token still being edited
    /**
     * Counts brackets opened through buttons and not yet closed. It decides whether ")" is
     * accepted. buildExpression and evaluate recount brackets on their own instead of reading this
     * field.
     */
    int openBrackets = 0;
    /**
     * Set by evaluate or showError. saveHistory stores them and the "=" case shows them in the
     * hint and output views.
     */
    String formulaText = "0";
    String resultText = "0";
    /**
     * When false, formatToken formats the first number token, a full-precision result carried past
     * "=", with numberFormatter.format. It is cleared when an operator follows a result, and set
     * again by evaluate and clear_all.
     */
    boolean showRawNumbers = true;
    /**
     * Set by each "=", cleared when the interstitial is shown. clear_all shows an ad only while it
     * is true.
     */
    boolean equalsPressed = false;
    /**
     * Used only as the label of the dot button. The token entered is always ".", whatever this
     * shows.
     */
    char decimalSeparator;
    /**
     * Hours since the epoch of the last interstitial. It is read in onStart and onCreate and
     * stored in onStop.
     */
    long lastAdHour;
    TextView hintView, outputView;
    NumberFormatter numberFormatter;
    /**
     * savedPrefs ("saved_data") keeps ad counters, reward times and the sale marker; historyPrefs
     * ("calc_history") keeps the single history string.
     */
    SharedPreferences savedPrefs, historyPrefs;
    ThemeColors themeHelper;
    /**
     * Filled by RewardedAd.load in onCreate and cleared when shown. onBackPressed offers the
     * reward dialog only while it is non-null.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    /**
     * Works on a copy, so tokens is never changed. With showCompleteBrackets each unclosed bracket
     * gets a "]", which formatDisplay paints in the accent colour; otherwise it gets a plain ")".
     * Example: tokens ["2","^"] with currentToken "3" becomes ["2","<o>","3","<c>"], which renders
     * as 2<sup><small>3</small></sup>.
     */
    private String buildExpression(boolean showCompleteBrackets) {
        // create a copy of tokens to process, allow display auto-generated brackets,
        // also display current token if exists
        LinkedList<String> expression = new LinkedList<>();
        for (int i = 0; i < tokens.size(); i++) {
            expression.offer(tokens.get(i));
        }
        // Because && binds tighter than ||, a pending "-" gets spaces only when it is not a sign
        // ('u'). tokenType then reads it as 'o' like the other pending operators.
        if (currentToken != null) {
            if (currentToken.equals("×") || currentToken.equals("÷")
                    || currentToken.equals("+")
                    || currentToken.equals("-") && lastTokenType != 'u') {
                expression.offer(" " + currentToken + " ");
            } else {
                expression.offer(currentToken);
            }
        }
        // count brackets to properly display the formula
        int openBrackets = 0;
        // This local count shadows the field and includes a pending "(", so the closing brackets
        // added below always match what is displayed.
        for (int i = 0; i < expression.size(); i++) {
            if (expression.get(i).equals("(")) {
                openBrackets++;
            } else if (expression.get(i).equals(")")) {
                openBrackets--;
            }
        }
        // Padding the list with "]" or ")" keeps every "(" matched, which lets the bracket scans
        // below reach a closing token instead of running off the end.
        if (showCompleteBrackets) {
            // display closing brackets of non-finished bracket sets
            for (int i = 0; i < openBrackets; i++) {
                expression.offer("]");
            }
        } else {
            // for valid expression also add hidden closing brackets
            for (int i = 0; i < openBrackets; i++) {
                expression.offer(")");
            }
        }

        // correctly display sub-exponents and power
        while (true) {
            // find an exponent or power function to process
            int powerIndex = findPowerOperator(expression);
            // Each pass replaces one "^" or "b" with tags that findPowerOperator does not look
            // for, so the loop ends after as many passes as there are power and root operators.
            if (powerIndex == -1) {
                // no exponent or power function, does not have to process anymore
                break;
            } else {
                boolean endStage1 = false;
                // headIndex is the first token of the exponent or root index. tailIndex is moved
                // to one past its last token.
                int headIndex = powerIndex + 1, tailIndex = headIndex;
                while (!endStage1) {
                    // skip all tokens belonging to the exponent or root index
                    switch (tokenType(expression.get(tailIndex))) {
                        // Walks forward counting bracket depth. Example: "(", "2", "+", "3", ")"
                        // raises the level to 1 and lowers it to 0 at ")", leaving tailIndex just
                        // past it.
                        case '(': //skip all tokens belong to the bracket
                            // move tailIndex past the closing bracket
                            int level_1 = 0;
                            while (true) {
                                if (tokenType(expression.get(tailIndex)) == '(') {
                                    level_1++;
                                }
                                if (tokenType(expression.get(tailIndex)) == ')') {
                                    level_1--;
                                }
                                tailIndex++;
                                if (level_1 <= 0) {
                                    break;
                                }
                            }
                            break;
                        // A constant is a single token, so it is skipped as one step.
                        case 'c': // skip a constant
                            tailIndex++;
                            break;
                        // A function token is always followed by its "(" (onClick makes the "("
                        // pending right after the name), so the same depth count then skips its
                        // argument.
                        case 'f': // skip all function token and paired bracket set
                            tailIndex++; // move the tailIndex to the opening bracket
                            int level = 0;
                            while (true) {
                                if (tokenType(expression.get(tailIndex)) == '(') {
                                    level++;
                                }
                                if (tokenType(expression.get(tailIndex)) == ')') {
                                    level--;
                                }
                                tailIndex++;
                                if (level <= 0) {
                                    break;
                                }
                            }
                            break;
                        // A number run may include signs, "!" and "E", so an exponent such as 5!
                        // or 3E-2 is superscripted as a whole.
                        case 'n': // skip all number tokens including signs, exponent marks and factorials
                            while (tailIndex < expression.size()
                                    && (tokenType(expression.get(tailIndex)) == 'n'
                                    || tokenType(expression.get(tailIndex)) == 'u'
                                    || tokenType(expression.get(tailIndex)) == 'r'
                                    || tokenType(expression.get(tailIndex)) == 'E')) {
                                tailIndex++;
                            }
                            break;
                        // A sign only leads into its operand. continue restarts the while loop at
                        // the following token without ending the exponent, unless the sign is the
                        // last token.
                        case 'u':
                            tailIndex++;
                            if (tailIndex != expression.size()) {
                                continue; // examine the token after the sign
                            }
                            break;
                        default:
                            break;
                    }
                    // A chained operator, as in 2^3^4, joins the next operand to the same
                    // superscript: the "^" is stepped over and scanning continues.
                    if (tailIndex >= expression.size()) {
                        tailIndex = expression.size();
                    } else if (expression.get(tailIndex).equals("^")
                            || expression.get(tailIndex).equals("b")) {
                        // a chained power or root belongs to the same part
                        tailIndex++;
                        continue;
                    }
                    endStage1 = true; //end the loop
                }

                // Removing the "^" and adding "<o>" at the same index leaves the later indices
                // unchanged. So tailIndex still points just past the exponent, and "<c>" lands
                // right after it.
                if (expression.get(powerIndex).equals("^")) {
                    // wrap the exponent in superscript tags
                    expression.remove(powerIndex);
                    expression.add(powerIndex, "<o>"); // replace the exponent operator with the opening tag
                    expression.add(tailIndex, "<c>"); // move the closing tag to the tail
                } else {
                    // move the root index in front of its radicand
                    int size = tailIndex - headIndex;
                    // stage2Index starts at the token just before "b" and walks left to the first
                    // token of the radicand.
                    int stage2Index = powerIndex - 1;
                    // search for the start of the radicand
                    if (tokenType(expression.get(stage2Index)) == 'r') {
                        // For a factorial radicand, the walk steps back over its digits and signs,
                        // so "5","!" starts at "5".
                        while (stage2Index > 0) {
                            if (tokenType(expression.get(stage2Index - 1)) == 'n'
                                    || tokenType(expression.get(stage2Index - 1)) == 'u') {
                                stage2Index--;
                            } else {
                                break;
                            }
                        }
                    } else if (tokenType(expression.get(stage2Index)) == 'n') {
                        // For a plain number, the walk also steps over E and a sign, so 3 E - 2 is
                        // kept as one radicand.
                        while (stage2Index > 0) {
                            if (tokenType(expression.get(stage2Index - 1)) == 'n'
                                    || tokenType(expression.get(stage2Index - 1)) == 'u'
                                    || tokenType(expression.get(stage2Index - 1)) == 'E') {
                                stage2Index--;
                            } else {
                                break;
                            }
                        }
                    } else if (tokenType(expression.get(stage2Index)) == 'c') {
                        // skip constant tokens
                        while (stage2Index > 0) {
                            // For constants, the walk steps back over adjacent constants and
                            // signs.
                            if (tokenType(expression.get(stage2Index - 1)) == 'c'
                                    || tokenType(expression.get(stage2Index - 1)) == 'u') {
                                stage2Index--;
                            } else {
                                break;
                            }
                        }
                    } else if (tokenType(expression.get(stage2Index)) == ')') {
                        // skip the complete paired bracket
                        int level = 0;
                        // For a bracketed radicand, the loop walks left counting depth until the
                        // matching "(", then stops one token too far. The increment after the loop
                        // moves back onto the "(". Any function name and sign before it are then
                        // included.
                        while (true) {
                            if (tokenType(expression.get(stage2Index)) == '(') {
                                level--;
                            }
                            if (tokenType(expression.get(stage2Index)) == ')') {
                                level++;
                            }
                            stage2Index--;
                            if (level <= 0) {
                                break;
                            }
                        }
                        // move one token forward since it's been moved one too further
                        stage2Index++;
                        // The function check comes before the sign check, so "-sin(...)" moves the
                        // start onto the "-".
                        if (stage2Index > 0
                                && tokenType(expression.get(stage2Index - 1)) == 'f') {
                            stage2Index--;
                        }
                        if (stage2Index > 0
                                && tokenType(expression.get(stage2Index - 1)) == 'u') {
                            stage2Index--;
                        }
                    }

                    // Clamps the start index so the insertions below stay within the list.
                    if (stage2Index < 0) {
                        stage2Index = 0;
                    }

                    // move the root index to the head
                    LinkedList<String> subExpression = new LinkedList<>();
                    // Each removal at headIndex shifts the rest left, so size removals take
                    // exactly the index tokens. The "b" sits before headIndex, so its position is
                    // unchanged.
                    for (int i = 0; i < size; i++) {
                        subExpression.offer(expression.remove(headIndex));
                    }
                    // The "b" itself is dropped. Only the tags, the moved index and the root sign
                    // remain.
                    expression.remove(powerIndex);
                    // insert the root sign, then the index wrapped in superscript tags
                    expression.add(stage2Index, "\u221A");
                    // Every insert goes at the same index, pushing earlier inserts right. Adding
                    // the root sign, then "<c>", then the index tokens in reverse order, then
                    // "<o>" yields <o> index <c> √ radicand. Example: ["8","b","3"] becomes
                    // ["<o>","3","<c>","√","8"].
                    expression.add(stage2Index, "<c>");
                    for (int i = subExpression.size() - 1; i >= 0; i--) {
                        expression.add(stage2Index, subExpression.get(i));
                    }
                    expression.add(stage2Index, "<o>");
                }
            }
        }
        // Convert tokens to string line of output display
        String formula = "";
        // The index passed to formatToken is the position after rearranging. The full-precision
        // formatting in formatToken therefore applies only to whatever token ends up first.
        for (int i = 0; i < expression.size(); i++) {
            formula = formula + formatToken(expression.get(i), i);
        }
        // An empty list shows "0" rather than a blank display.
        if (formula.equals("")) {
            return "0";
        } else {
            return formatDisplay(formula.trim());
        }
    }

    /**
     * Called from evaluate after it has appended the pending token and the automatic closing
     * brackets to tokens. openBrackets here is evaluate's local count of those brackets.
     */
    private void showError(String type, int openBrackets) {
        //remove redundant brackets
        for (int i = 0; i < openBrackets; i++) {
            // Removes the automatic brackets before the list is snapshot, so a repeated "=" adds
            // them again.
            tokens.pollLast();
        }
        // save the failed expression, so a repeated "=" evaluates it again
        savedTokens = (LinkedList<String>) tokens.clone();
        //remove current token
        if (currentToken != null) {
            // The pending token is dropped from tokens because buildExpression appends
            // currentToken itself. Keeping it would show the token twice in formulaText.
            tokens.pollLast();
        }
        // The formula is built without the coloured "]" markers, because it is shown in the hint
        // line and stored in history.
        formulaText = buildExpression(false);
        resultText = type;
    }

    /**
     * evaluate passes (int) of its operand, so a fractional value is truncated toward zero first.
     * It also rejects negative values before calling.
     */
    private double factorial(int x) {

        // 171! exceeds the largest double, so larger arguments go straight to infinity. Example:
        // factorial(170) is about 7.26e306.
        if (x > 170) return Double.POSITIVE_INFINITY;
        double fact = 1;
        if (x == 0) {
            return fact;
        }
        // Multiplies from x down to 1, so factorial(5) is 5×4×3×2×1 = 120. Zero returns 1 above.
        while (x > 0){
            fact *= (double) x;
            x--;
        }
        return fact;
    }

    /**
     * True when the number being typed is the exponent after E, with or without a minus sign.
     */
    private boolean typingExponent() {
        // peekLast on an empty list gives null, which tokenType maps to 'x', so an empty list
        // yields false.
        int n = tokens.size();
        return tokenType(tokens.peekLast()) == 'E'
                || (n > 1 && tokenType(tokens.peekLast()) == 'u' && tokenType(tokens.get(n - 2)) == 'E');
    }

    /**
     * The flag overload exists from API 24 (N); older releases use the single-argument form.
     */
    private Spanned toHtml(String s_in) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s_in, Html.FROM_HTML_MODE_LEGACY );
        } else {
            return Html.fromHtml(s_in);
        }
    }

    /**
     * Matching is by exact string, so spacing matters: "-" is a sign but " - " is an operator. The
     * display marker "]" counts as ')'. Anything unmatched, including "_", "NaN", "Infinity" and
     * "3%", counts as a number 'n'.
     */
    private char tokenType(String token) {
        // o: operator (+, -, ×, /), n: number, f: function, u: unary minus
        // p: exponent, r: factorial, b: root with index, (: opening bracket, ): closing bracket
        // c: constant (e, pi, Ans) x: invalid
        if (token == null) {
            return 'x';
        } else if (token.equals(")") || token.equals("]")) {
            // "]" appears only in buildExpression's display copy; treating it as ')' lets the
            // power scans there skip past it.
            return ')';
        } else if (token.equals("(")) {
            return '(';
        } else if (token.equals("E")) { //exponent sign before exp
            return 'E';
        } else if (token.equals("!")) {
            return 'r';
        } else if (token.equals("^")) {
            return 'p';
        } else if (token.equals("b")) {
            return 'b';
        } else if (token.equals("-")) {
            // Only the bare, unspaced minus is a sign. A pending binary minus becomes " - " when
            // it is committed.
            return 'u'; // unary negative
        } else if (token.equals(" + ") || token.equals(" - ") || token.equals(" × ")
                || token.equals(" ÷ ")) {
            return 'o';
        } else if (token.equals("sin") || token.equals("cos") || token.equals("tan")
                || token.equals("arcsin") || token.equals("arccos") || token.equals("arctan")
                || token.equals("sqrt") || token.equals("log") || token.equals("ln")){
            return 'f'; // function
        } else if (token.equals("Ans") || token.equals("π") || token.equals("\u212F")) {
            return 'c'; // constant (include Ans and π and \u212F)
        } else if (token.equals("<o>") || token.equals("<c>")
                || token.equals("\u221A")) { // 0x221A = √
            return 'x'; // display tags and root sign take no part in the calculation
        } else {
            // Result strings such as "NaN" or "-Infinity" also land here. Double.valueOf later
            // parses them back into the special values.
            return 'n'; // number
        }
    }

    /**
     * Returns whichever of "^" or "b" comes first, so buildExpression rewrites exponents and roots
     * from left to right. It returns -1 when neither is present.
     */
    private int findPowerOperator(LinkedList<String> tokenList) {
        // return the index of the first exponent or root operator
        int index_p = tokenList.indexOf("^");
        int index_r = tokenList.indexOf("b");
        if (index_p == -1 && index_r == -1) {
            return -1;
        } else if (index_p == -1) {
            return index_r;
        } else if (index_r == -1) {
            return index_p;
        } else {
            if (index_p <= index_r) {
                return index_p;
            } else {
                return index_r;
            }
        }
    }

    /**
     * An id with no case returns "", which matches no case in onClick's switch. That press then
     * only gives sound, vibration and a text refit.
     */
    private String buttonToToken(int id) {
        // convert button to associated token
        String token = "";
        // Each memory action has two ids because portrait layouts carry a second set of memory
        // buttons. Both map to the same token.
        switch (id) {
            case R.id.btn_1:
                token = "1";
                break;
            case R.id.btn_2:
                token = "2";
                break;
            case R.id.btn_3:
                token = "3";
                break;
            case R.id.btn_4:
                token = "4";
                break;
            case R.id.btn_5:
                token = "5";
                break;
            case R.id.btn_6:
                token = "6";
                break;
            case R.id.btn_7:
                token = "7";
                break;
            case R.id.btn_8:
                token = "8";
                break;
            case R.id.btn_9:
                token = "9";
                break;
            case R.id.btn_0:
                token = "0";
                break;
            case R.id.btn_00:
                token = "00";
                break;
            case R.id.btn_000:
                token = "000";
                break;
            case R.id.btn_dot:
                token = ".";
                break;
            case R.id.btn_ans:
                token = "Ans";
                break;
            case R.id.btn_add:
                token = "+";
                break;
            case R.id.btn_subtract:
                token = "-";
                break;
            case R.id.btn_multiply:
                token = "×";
                break;
            case R.id.btn_divide:
                token = "÷";
                break;
            case R.id.btn_equals:
                token = "=";
                break;
            case R.id.btn_sin:
                if (inverseMode == 'y') {
                    token = "arcsin";
                } else {
                    token = "sin";
                }
                break;
            case R.id.btn_cos:
                if (inverseMode == 'y') {
                    token = "arccos";
                } else {
                    token = "cos";
                }
                break;
            case R.id.btn_tan:
                if (inverseMode == 'y') {
                    token = "arctan";
                } else {
                    token = "tan";
                }
                break;
            // With inverseMode set, ln gives "pow_e" and log gives "pow_10". onClick builds these
            // as ℯ^_ and 10^_ with an exponent still to enter.
            case R.id.btn_ln:
                if (inverseMode == 'y') {
                    token = "pow_e";
                } else {
                    token = "ln";
                }
                break;
            case R.id.btn_log:
                if (inverseMode == 'y') {
                    token = "pow_10";
                } else {
                    token = "log";
                }
                break;
            case R.id.btn_factorial:
                token = "!";
                break;
            case R.id.btn_pi:
                token = "\u03C0";
                break;
            case R.id.btn_e:
                token = "\u212F";
                break;
            // The inverse of square root is "squared", which onClick turns into a power with
            // exponent 2.
            case R.id.btn_sqrt:
                if (inverseMode == 'y') {
                    token = "squared";
                } else {
                    token = "sqrt";
                }
                break;
            // The inverse of power is "pow_inv", entered as "b": a root whose index follows.
            case R.id.btn_pow:
                if (inverseMode == 'y') {
                    token = "pow_inv";
                } else {
                    token = "pow";
                }
                break;
            case R.id.btn_drflag:
                token = "switch_am";
                break;
            case R.id.btn_invflag:
                token = "switch_fn";
                break;
            case R.id.btn_leftbracket:
                token = "(";
                break;
            case R.id.btn_rightbracket:
                token = ")";
                break;
            case R.id.btn_mp:
            case R.id.btn_mp2:
                token = "m_plus";
                break;
            case R.id.btn_mm:
            case R.id.btn_mm2:
                token = "m_minus";
                break;
            case R.id.btn_mr:
            case R.id.btn_mr2:
                token = "m_recall";
                break;
            case R.id.btn_mc:
            case R.id.btn_mc2:
                token = "m_clear";
                break;
            case R.id.btn_exp:
                token = "E";
                break;
            case R.id.btn_percent:
                token = "%";
                break;
            case R.id.btn_clear:
                token = "clear_all";
                break;
            case R.id.btn_ce:
                token = "clear_entry";
                break;
            case R.id.btn_random:
                token = "random";
                break;
        }
        return token;
    }

    /**
     * Decides whether the operator on top of the stack leaves before input is pushed. Example 2 +
     * 3 × 4: at " × " the top " + " stays, giving postfix 2 3 4 × +. Input other than the listed
     * operators falls through and returns true.
     */
    private boolean shouldApplyFirst(String input, String stackTopToken) {
        // return if stackTopToken should be processed before the token input
        switch (input) {
            // Sign, power and root bind from the right and pop only a pending "!". So 2 ^ 3 ^ 2
            // becomes 2^(3^2) = 512, and - 2 ^ 2 becomes -(2^2) = -4.
            case "-":
            case "^":
            case "b":
                if (!stackTopToken.equals("!")) {
                    return false;
                }
                break;
            // Nothing is popped for "!". Its operand is already in the output, so the "!" waits on
            // the stack until a later operator or the final drain moves it.
            case "!":
                // postfix operator, never pops another operator
                return false;
            // × and ÷ pop signs, powers, roots, factorials and each other, which keeps 8 ÷ 2 × 4
            // left-to-right as 16. They never pop + or -.
            case " × ":
            case " ÷ ":
                // multiply and divide special cases
                // treat as lower than itself for left to right processing
                if (stackTopToken.equals("-") || stackTopToken.equals(" ÷ ")
                        || stackTopToken.equals(" × ") || stackTopToken.equals("^")
                        || stackTopToken.equals("b") || stackTopToken.equals("!")) {
                    break;
                } else {
                    return false;
                }
            // + and - pop every operator, so 5 - 2 + 1 evaluates as (5-2)+1 = 4.
            case " + ":
            case " - ":
                break;
        }
        return true;
    }

    /**
     * Walks the view tree recursively. Button is tested before TextView because Button extends
     * TextView. Example with unitSize 213: operator keys get 95 px, digit keys 85 px, and the
     * other keys 85 px in landscape or 63 px in portrait.
     */
    private void resizeTextViews(View view) {
        try {
            // Groups only recurse; sizes are set on the leaf views.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    resizeTextViews(((ViewGroup) view).getChildAt(i));
                }
            } else if (view instanceof Button) {
                // The five operator keys use the largest factor, 0.45 of unitSize.
                if (view.getId() == R.id.btn_add || view.getId() == R.id.btn_subtract
                        || view.getId() == R.id.btn_multiply || view.getId() == R.id.btn_divide
                        || view.getId() == R.id.btn_equals) {
                    ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.45));
                } else if (view.getId() == R.id.btn_1 || view.getId() == R.id.btn_2
                        || view.getId() == R.id.btn_3 || view.getId() == R.id.btn_4
                        || view.getId() == R.id.btn_5 || view.getId() == R.id.btn_6
                        || view.getId() == R.id.btn_7 || view.getId() == R.id.btn_8
                        || view.getId() == R.id.btn_9 || view.getId() == R.id.btn_0
                        || view.getId() == R.id.btn_00 || view.getId() == R.id.btn_000) {
                    ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.4));
                } else {
                    // Function keys are larger in landscape, where fewer rows share the height.
                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.4));
                    } else {
                        ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.3));
                    }
                }
            } else if (view instanceof TextView) {
                // Basic portrait uses the smaller display factors. Scientific or landscape screens
                // scale the hint and output by 1.5.
                if (!scientificMode && getResources().getConfiguration().orientation
                        != Configuration.ORIENTATION_LANDSCAPE) {
                    if (view.getId() == R.id.txt_hint) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.3));
                    } else if (view.getId() == R.id.txt_out) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.45));
                    }
                } else {
                    if (view.getId() == R.id.txt_hint) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.3 * 1.5));
                    } else if (view.getId() == R.id.txt_out) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.4 * 1.5));
                    }
                }
            }
        } catch (Exception e) {
            // font sizes stay unchanged
        }
        fitOutputText();
    }

    /**
     * The replacement order matters. "arcsin" is first turned into "sin" with a superscript -1.
     * Spaces are then put before Ans and function names (unless they follow "(" or "-"), sqrt
     * becomes √, "]" becomes an accent-coloured ")", runs of spaces collapse, and finally the
     * <o>/<c> tags become superscript. Example: "2 × sin(30]" becomes "2 × sin(30" followed by an
     * accent ")".
     */
    private String formatDisplay (String s) {
        return s.replaceAll("arc(sin|cos|tan)", "$1<sup><small>-1</small></sup>")
                .replaceAll("(?<!\\(|-)(Ans|sin|cos|tan|log|ln)", " $1")
                .replaceAll("(?<!\\(|-|>)(\\u221A)", " $1")
                .replaceAll("sqrt", "\u221A")
                .replaceAll("]", "<font color=" + themeHelper.accentColor() + ">)</font>")
                .replaceAll(" +", " ")
                .replaceAll("π", "<b>π</b>")
                .replaceAll("\u212F", "<b>\u212F</b>")
                .replaceAll("</sup> (\\u221A)", "</sup>$1")
                .replaceAll("<o>", "<sup><small>")
                .replaceAll("<c>", "</small></sup>");
    }

    /**
     * The newest entry comes first, entries are separated by "\n", and the new one is kept with at
     * most 19 old ones, 20 in all. A failed calculation keeps its formula in the formula colour.
     * HistoryViewer splits at the last "=", so none may follow the " = ". commit writes synchronously.
     */
    private void saveHistory(boolean processingSuccessful) {
        // The previous entries are read as one string and later split at "\n".
        String oldEntry = historyPrefs.getString("h_entry", null);
        String input = formulaText;
        // A formula that opens a superscript without closing it gets the closing tags, so the
        // stored HTML stays balanced when HistoryViewer renders it.
        if (input.contains("<sup><small>") && !input.contains("</small></sup>")) {
            input = input + "</small></sup>";
        }
        String s = input + " = <big>"
                + resultText + "</big>";
        if (!processingSuccessful) {
            s = "<font color=" + themeHelper.formulaColor() + ">" + input + "</font> = <big>" + resultText + "</big>";
        }
        String entry = s;
        if (oldEntry != null) {
            // Copying at most 19 old entries after the new one drops the oldest once the string
            // holds 20 entries.
            String[] old = oldEntry.split("\n");
            for (int i = 0; i < old.length && i < 19; i++) {
                entry = entry + "\n" + old[i];
            }
        }
        SharedPreferences.Editor editor = historyPrefs.edit();
        editor.putString("h_entry", entry);
        // commit blocks until the preference file is written.
        editor.commit();
    }

    /**
     * Sets the output font in pixels from the view's own size, so it depends on layout having
     * happened.
     */
    private void fitOutputText() {

        // The largest size is two thirds of the view height. Example: a 300 px high view starts at
        // 200 px.
        double maxFontSize = outputView.getHeight() / 1.5;

        //Trivial case for short texts.
        if (outputView.getText().toString().length() <= 10) {
            outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) maxFontSize);
            return;
        }

        // 6 dp of padding on each side is converted to pixels. At density 3 this is 18 px, so 36
        // px of width is reserved.
        int padding = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        TextPaint textPaint = new TextPaint();
        int fontSize = (int) maxFontSize;
        float size;

        // Shrink the font until the text fits or the lower limit is reached.
        do {
            // The size never goes below about 30% of the height (90 px for a 300 px view), even if
            // the text still overflows.
            if (fontSize <= (int) (outputView.getHeight() / 3.33)) {
                break;
            }
            textPaint.setTextSize(fontSize);
            size = textPaint.measureText(outputView.getText().toString());
            fontSize--;
        } while (size + (padding * 2) > outputView.getWidth());
        // The decrement runs before the width test, so the applied size is one pixel below the
        // last size measured.
        outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Called after each mode switch and in onCreate. The label shows the mode that evaluate's
     * trigonometric functions will use.
     */
    private void updateAngleLabel () {
        Button angleButton = (Button) findViewById(R.id.btn_drflag);
        if (angleMode == 'd') {
            angleButton.setText(toHtml("<small>Deg</small>"));
        } else {
            angleButton.setText(toHtml("<small>Rad</small>"));
        }
    }

    /**
     * Mirrors buttonToToken: each label shows the function that the next press enters in the
     * current inverseMode.
     */
    private void updateFunctionLabels () {
        // update labels for sin, cos, tan, ln, log, sqrt, power functions
        Button button_sin = (Button) findViewById(R.id.btn_sin);
        if (inverseMode == 'y') {
            button_sin.setText(toHtml("sin<sup><small>-1</small></sup>"));
        } else {
            button_sin.setText(toHtml("sin"));
        }

        Button button_cos = (Button) findViewById(R.id.btn_cos);
        if (inverseMode == 'y') {
            button_cos.setText(toHtml("cos<sup><small>-1</small></sup>"));
        } else {
            button_cos.setText(toHtml("cos"));
        }

        Button button_tan = (Button) findViewById(R.id.btn_tan);
        if (inverseMode == 'y') {
            button_tan.setText(toHtml("tan<sup><small>-1</small></sup>"));
        } else {
            button_tan.setText(toHtml("tan"));
        }

        Button button_ln = (Button) findViewById(R.id.btn_ln);
        if (inverseMode == 'y') {
            button_ln.setText(toHtml("e<sup><small>x</small></sup>"));
        } else {
            button_ln.setText(toHtml("ln"));
        }

        Button button_log = (Button) findViewById(R.id.btn_log);
        if (inverseMode == 'y') {
            button_log.setText(toHtml("10<sup><small>x</small></sup>"));
        } else {
            button_log.setText(toHtml("log"));
        }

        Button button_sqrt = (Button) findViewById(R.id.btn_sqrt);
        if (inverseMode == 'y') {
            button_sqrt.setText(toHtml("x<sup><small>2</small></sup>"));
        } else {
            button_sqrt.setText(toHtml("\u221A"));
        }

        Button button_pow = (Button) findViewById(R.id.btn_pow);
        if (inverseMode == 'y') {
            button_pow.setText(toHtml("<sup><small>y</small></sup>\u221Ax"));
        } else {
            button_pow.setText(toHtml("x<sup><small>y</small></sup>"));
        }
    }

    /**
     * Builds a two-item dialog. The first item copies the formatted output value; the second
     * inserts the clipboard number as the pending token. An item with nothing to act on is greyed
     * out.
     */
    private void showCopyPasteDialog() {
        // show a dialog to copy and paste formatted number
        // and handle user interaction
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // extract data from clipboard and format to number
        CharSequence pasteClipboard = null;
        // Only a plain-text first clip item is read. Other clip types leave the paste text null.
        if (clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null) {
                pasteClipboard = item.getText().toString();
            }
        }
        String rawClipboard = "";
        if (pasteClipboard != null) {
            String input = pasteClipboard.toString().trim();
            rawClipboard = numberFormatter.toRawNumber(input);
        }

        // allow paste only when the clipboard holds a number
        final boolean enablePaste;
        // An empty raw form means the clipboard text did not convert to a number, so paste is
        // disabled.
        if (rawClipboard.length() > 0) {
            enablePaste = true;
        } else {
            enablePaste = false;
        }
        androidx.appcompat.app.AlertDialog.Builder copyPasteDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // get raw value of output screen
        final String screenRawText = numberFormatter.toRawNumber(outputView.getText().toString());
        final String rawClipboard_final = rawClipboard;
        String pasteClipboardFormatted;
        if (rawClipboard.equals("")) {
            pasteClipboardFormatted = "";
        } else {
            pasteClipboardFormatted = numberFormatter.format(Double.valueOf(rawClipboard));
        }
        // Both entries are HTML, so a disabled entry can be drawn in grey.
        Spanned[] menuSet = {
                toHtml(screenRawText.equals("") ? "<font color=#999999>"
                        + getString(R.string.copy_txt, "") + "</font>" :
                        getString(R.string.copy_txt,
                                numberFormatter.format(Double.valueOf(screenRawText)))),
                toHtml((enablePaste ? "" : "<font color=#999999>")
                        + getString(R.string.paste_txt, pasteClipboardFormatted)
                        + (enablePaste ? "" : "</font>"))
        };
        // The listener's which is the index of the tapped item: 0 is copy, 1 is paste.
        copyPasteDialogBuilder.setItems(menuSet,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (!screenRawText.equals("")) {
                                    ClipData clip = ClipData.newPlainText("copy number on screen",
                                            numberFormatter.format(Double.valueOf(screenRawText)));
                                    clipboard.setPrimaryClip(clip);
                                }
                                break;
                            case 1:
                                if (enablePaste) {
                                    // Paste follows the digit-key commit rules. A number being
                                    // typed is replaced; a pending "(", sign or E is committed
                                    // bare; a pending operator is committed with spaces; a closed
                                    // operand is followed by " × ". In other states the pending
                                    // token, such as a result or the "_" placeholder, is
                                    // overwritten.
                                    if (lastTokenType == 'n') {
                                        currentToken = rawClipboard_final;
                                    } else if (lastTokenType == '(' || lastTokenType == 'u'
                                            || lastTokenType == 'E') {
                                        tokens.offer(currentToken);
                                        currentToken = rawClipboard_final;
                                    } else if (lastTokenType == 'o') {
                                        tokens.offer(" " + currentToken + " ");
                                        currentToken = rawClipboard_final;
                                    } else if (lastTokenType == ')' || lastTokenType == 'c'
                                            || lastTokenType == 'r') {
                                        tokens.offer(currentToken);
                                        tokens.offer(" × ");
                                        currentToken = rawClipboard_final;
                                    } else {
                                        currentToken = rawClipboard_final;
                                    }

                                    lastTokenType = 'n';
                                    outputView.setText(toHtml(buildExpression(true)));
                                    fitOutputText();
                                }
                                break;
                        }
                    }
                });
        copyPasteDialogBuilder.create().show();
    }

    /**
     * Only number tokens are reformatted. Operators, tags, brackets and constants pass through
     * unchanged.
     */
    private String formatToken (String rawToken, int tokenIndex) {
        // "_" is the empty-exponent placeholder. It is drawn as a box in the accent colour until a
        // digit replaces it.
        if (tokenType(rawToken) == 'n') {
            if (rawToken.equals("_")) { // Handling empty numbers
                return "<font color=" + themeHelper.accentColor() + ">\u25A1</font>";
            } else if (rawToken.contains("%")) { // percent number
                return numberFormatter.formatExpressionNumber(
                        rawToken.substring(0, rawToken.length() - 1)) + "%";
            } else if (!showRawNumbers && tokenIndex == 0) {
                // format the full-precision previous answer
                // only for the first number token
                return numberFormatter.format(Double.valueOf(rawToken));
            } else {
                return numberFormatter.formatExpressionNumber(rawToken);
            }
        } else {
            return rawToken;
        }
    }

    /**
     * Opens the listing for the package named in the URI, handing the intent only to the store
     * app's package.
     */
    public void openProVersion() {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bribevan.allinone.pro");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage("com.android.vending");
            startActivity(goToMarket);
    }

    /**
     * Returns true and sets answer only when exactly one value remains. Every exit puts tokens
     * back as they were before the call. savedTokens keeps the list with its pending token for a
     * repeated "=".
     */
    public boolean evaluate() {
        // use Shunting Yard algorithm

        LinkedList<String> outputQueue = new LinkedList<String>();
        // During conversion this holds operators and brackets. After conversion it is cleared and
        // reused as the stack of number strings.
        LinkedList<String> operatorStack = new LinkedList<String>();
        double tmp = 0;
        String tmpStr = "";
        // add currently pending token to token chain
        if (currentToken != null) {
            if (currentToken.equals("×") || currentToken.equals("÷")
                    || currentToken.equals("+") || currentToken.equals("-")) {
                tokens.offer(" " + currentToken + " ");
            } else {
                tokens.offer(currentToken);
            }
        }

        // add closing brackets automatically, count the missing brackets
        int openBrackets = 0;
        // The local openBrackets shadows the field and counts only what is in tokens. The same
        // count later removes exactly the brackets added here.
        for (int i = 0; i < tokens.size();i++) {
            tmpStr = tokens.get(i);
            if (tmpStr.equals("(")) {
                openBrackets++;
            }
            if (tmpStr.equals(")")) {
                openBrackets--;
            }
        }

        // Missing closing brackets are supplied, so "sin(30" evaluates as sin(30).
        for (int i = 0; i < openBrackets; i++) {
            tokens.offer(")");
        }

        // Process the infix expression using shunting yard algorithm
        char tokenType;
        // Numbers and constants go to outputQueue. Functions and "(" are pushed. Operators first
        // pop whatever shouldApplyFirst says should be applied earlier. Example: 2 + 3 × 4 becomes
        // 2 3 4 × +.
        for (int n = 0; n < tokens.size(); n++) {
            tmpStr = tokens.get(n);
            tokenType = tokenType(tmpStr);
            switch (tokenType) {
                case 'n': // print all valid number
                    // "_" is an exponent or root index that was never typed, so evaluation stops
                    // with Error.
                    if (tmpStr.equals("_")) {
                        showError("Error", openBrackets);
                        return false;
                    } else if (tmpStr.contains("%")) {
                        // percent sign
                        if (operatorStack.peekLast() == null) {
                            // A percentage scales the preceding term. With " + " on the stack, a +
                            // b% becomes a × (1 + b/100): 200 + 10% gives 220. With " - " it
                            // becomes a × (1 − b/100): 200 − 10% gives 180. Anywhere else it is
                            // just b/100.
                            tmp = Double.valueOf(tmpStr.substring(0, tmpStr.length() - 1)) / 100.0;
                        } else if (operatorStack.peekLast().equals(" + ")) {
                            tmp = Double.valueOf(tmpStr.substring(0, tmpStr.length() - 1)) / 100.0 + 1;
                            operatorStack.pollLast(); // remove the last operator
                            operatorStack.offer(" × ");
                        } else if (operatorStack.peekLast().equals(" - ")) {
                            tmp = 1 - Double.valueOf(tmpStr.substring(0, tmpStr.length() - 1)) / 100.0;
                            operatorStack.pollLast(); // remove the last operator
                            operatorStack.offer(" × ");
                        } else {
                            tmp = Double.valueOf(tmpStr.substring(0, tmpStr.length() - 1)) / 100.0;
                        }
                        outputQueue.offer(String.valueOf(tmp));
                    } else {
                        // handle scientific number
                        if (n + 1 < tokens.size() && tokenType(tokens.get(n + 1)) == 'E') {
                            // A mantissa followed by E opens a hidden bracket, so mantissa × 10 ^
                            // exponent stays one group inside a larger expression.
                            operatorStack.offer("(");
                        }
                        // print regular number
                        outputQueue.offer(tmpStr);
                    }

                    // handle scientific number
                    if (n > 0 && tokenType(tokens.get(n - 1)) == 'E'
                            || (n > 1 &&  tokenType(tokens.get(n - 1)) == 'u'
                            && tokenType(tokens.get(n - 2)) == 'E')) {
                        // This number is the exponent after E, optionally signed, so operators are
                        // popped down to the hidden "(" that closes the group. Example 3 E 2:
                        // output 3 10 2, then ^ and × are popped, giving 3 10 2 ^ × = 300.
                        boolean endTmpLoop = false;
                        while (!endTmpLoop) {
                            tmpStr = operatorStack.peekLast();
                            tokenType = tokenType(tmpStr);
                            if ("(".equals(tmpStr)) {
                                endTmpLoop = true;
                            } else {
                                if (tokenType == 'o' || tokenType == 'u'
                                        || tokenType == 'p' || tokenType == 'b'
                                        || tokenType == 'r') {
                                    outputQueue.offer(operatorStack.pollLast());
                                }

                                // Once the stack is empty without reaching "(", the expression
                                // reports Error.
                                if (operatorStack.size() < 1) {
                                    // missing left bracket
                                    showError("Error", openBrackets);
                                    return false;
                                }
                            }
                        }
                        // The hidden bracket is discarded, and a function that sits directly
                        // beneath it moves to the output.
                        operatorStack.pollLast();
                        if (tokenType(operatorStack.peekLast()) == 'f') {
                            outputQueue.offer(operatorStack.pollLast());
                        }
                    }

                    // A number directly followed by a function, "(" or a constant means
                    // multiplication. "2π" and "2(3)" both get a " × " here, after higher-binding
                    // operators are popped.
                    if (n + 1 < tokens.size()
                            && (tokenType(tokens.get(n + 1)) == 'f'
                            || tokenType(tokens.get(n + 1)) == '('
                            || tokenType(tokens.get(n + 1)) == 'c')) {
                        // implicit multiplication
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                        while ((tokenType == 'o' || tokenType == 'u' || tokenType == 'p' ||
                                tokenType == 'r' || tokenType == 'b')
                                && shouldApplyFirst(" × ", tmpStr)) {
                            outputQueue.offer(operatorStack.pollLast());
                            tmpStr = operatorStack.peekLast();
                            tokenType = tokenType(tmpStr);
                        }
                        operatorStack.offer(" × ");
                    }
                    break;
                // Constants are replaced by their double text when evaluated, so Ans uses the
                // answer as it stands at this call.
                case 'c':
                    if (tmpStr.equals("Ans")) {
                        outputQueue.offer(String.valueOf(answer));
                    } else if (tmpStr.equals("π")) {
                        outputQueue.offer(String.valueOf(Math.PI));
                    } else if (tmpStr.equals("\u212F")) {
                        outputQueue.offer(String.valueOf(Math.E));
                    }

                    // After a constant, implicit multiplication is added only before a function or
                    // "(". onClick already writes an explicit " × " between two constants.
                    if (n + 1 < tokens.size()
                            && (tokenType(tokens.get(n + 1)) == 'f'
                            || tokenType(tokens.get(n + 1)) == '(')) {
                        // implicit multiplication
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                        while ((tokenType == 'o' || tokenType == 'u' || tokenType == 'p'
                                || tokenType == 'r' || tokenType == 'b')
                                && shouldApplyFirst(" × ", tmpStr)) {
                            outputQueue.offer(operatorStack.pollLast());
                            tmpStr = operatorStack.peekLast();
                            tokenType = tokenType(tmpStr);
                        }
                        operatorStack.offer(" × ");
                    }
                    break;
                case 'f':
                    operatorStack.offer(tmpStr);
                    break;
                case '(': // log brackets
                    operatorStack.offer(tmpStr);
                    break;
                // Operators are popped down to the matching "(", which is discarded. A function
                // that owned the bracket then follows its argument, so sin ( 30 ) becomes 30 sin.
                case ')': // pop all operators until (
                    boolean endTmpLoop = false;
                    while (!endTmpLoop) {
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                        if ("(".equals(tmpStr)) {
                            endTmpLoop = true;
                        } else {
                            if (tokenType == 'o' || tokenType == 'u'
                                    || tokenType == 'p' || tokenType == 'b'
                                    || tokenType == 'r') {
                                outputQueue.offer(operatorStack.pollLast());
                            }
                            // The test runs after popping. If the stack empties before "(" is
                            // found, the expression has an unmatched ")" and reports Error.
                            if (operatorStack.size() < 1) {
                                // missing left bracket
                                showError("Error", openBrackets);
                                return false;
                            }
                        }
                    }
                    // Removes the "(" that stopped the loop.
                    operatorStack.pollLast();
                    if (tokenType(operatorStack.peekLast()) == 'f') {
                        outputQueue.offer(operatorStack.pollLast());
                    }

                    // ")(" and ")sin" multiply implicitly, for example (2)(3) = 6.
                    if (n + 1 < tokens.size()
                            && (tokenType(tokens.get(n + 1)) == 'f'
                            || tokenType(tokens.get(n + 1)) == '(')) {
                        // implicit multiplication
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                        while ((tokenType == 'o' || tokenType == 'u'
                                || tokenType == 'p' || tokenType == 'r'
                                || tokenType == 'b') && shouldApplyFirst(" × ", tmpStr)) {
                            outputQueue.offer(operatorStack.pollLast());
                            tmpStr = operatorStack.peekLast();
                            tokenType = tokenType(tmpStr);
                        }
                        operatorStack.offer(" × ");
                    }
                    break;
                // E is read as × 10 ^ the following number. Both operators are pushed without
                // popping, inside the hidden bracket that the mantissa opened.
                case 'E':
                    // scientific notation: multiply by 10 to the power of the following number
                    operatorStack.offer(" × ");
                    operatorStack.offer("^");
                    outputQueue.offer("10");
                    break;
                // shouldApplyFirst returns false for "!", so nothing is popped here. Example 2 ^ 3
                // !: the "!" sits above "^" and is drained first, giving 2 3 ! ^ = 2^6 = 64.
                case 'r':
                    tmpStr = operatorStack.peekLast();
                    tokenType = tokenType(tmpStr);
                    while ((tokenType == 'o' || tokenType == 'u' || tokenType == 'p'
                            || tokenType == 'r' || tokenType == 'b')
                            && shouldApplyFirst(tokens.get(n), tmpStr)) {
                        outputQueue.offer(operatorStack.pollLast());
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                    }
                    operatorStack.offer(tokens.get(n));

                    // A factorial followed by a function, "(" or a constant multiplies implicitly,
                    // as in 3!π.
                    if (n + 1 < tokens.size()
                            && (tokenType(tokens.get(n + 1)) == 'f'
                            || tokenType(tokens.get(n + 1)) == '('
                            || tokenType(tokens.get(n + 1)) == 'c')) {
                        // implicit multiplication after a factorial
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                        while ((tokenType == 'o' || tokenType == 'u' || tokenType == 'p'
                                || tokenType == 'r' || tokenType == 'b')
                                && shouldApplyFirst(" × ", tmpStr)) {
                            outputQueue.offer(operatorStack.pollLast());
                            tmpStr = operatorStack.peekLast();
                            tokenType = tokenType(tmpStr);
                        }
                        operatorStack.offer(" × ");
                    }
                    break;
                // Binary operators, sign, power and root share the pop-then-push rule. Only
                // shouldApplyFirst distinguishes their binding.
                case 'o':
                case 'u':
                case 'p':
                case 'b':
                    // move operators with higher priority to the output
                    tmpStr = operatorStack.peekLast();
                    tokenType = tokenType(tmpStr);
                    // The loop stops at "(", at a function, or at an empty stack, because
                    // tokenType of null is 'x'.
                    while ((tokenType == 'o' || tokenType == 'u' || tokenType == 'p'
                            || tokenType == 'r' || tokenType == 'b')
                            && shouldApplyFirst(tokens.get(n), tmpStr)) {
                        outputQueue.offer(operatorStack.pollLast());
                        tmpStr = operatorStack.peekLast();
                        tokenType = tokenType(tmpStr);
                    }
                    operatorStack.offer(tokens.get(n));
                    break;
            }
        }
        // Any operator left on the stack moves to the output in reverse push order.
        while (true) {
            tmpStr = operatorStack.peekLast();
            if (tmpStr == null) {
                break;
            }
            // handle missing or redundant brackets
            if (tmpStr.equals("(")) {
                // A leftover bracket means the brackets did not pair, even after the automatic
                // closing.
                showError("Error", openBrackets);
                return false;
            } else if (tmpStr.equals(")")) {
                showError("Error", openBrackets);
                return false;
            } else {
                outputQueue.offer(operatorStack.pollLast());
            }
        }
        // The stack is emptied so it can be reused as the value stack.
        operatorStack.clear(); // clear temp
        // evaluate the input
        for (int n = 0; n < outputQueue.size(); n++) {
            // Postfix evaluation: numbers are pushed, and each operator pops its operands and
            // pushes its result as a string.
            tmpStr = outputQueue.get(n);
            switch (tokenType(tmpStr)) {
                // Strings such as "NaN" and "Infinity" carried from earlier results are numbers
                // too; Double.valueOf parses them.
                case 'n':
                    operatorStack.offer(tmpStr);
                    break;
                case 'f':
                    if (operatorStack.size() < 1) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    if (tmpStr.equals("sin")) {
                        tmp = Double.valueOf(operatorStack.pollLast());
                        if (angleMode == 'd') {
                            // Exact multiples of 180 degrees (or exact multiples of the double
                            // Math.PI in radian mode) are forced to 0. Otherwise sin(180) would
                            // show 1.2246e-16.
                            if (tmp % 180 == 0) {
                                tmp = 0;
                            } else {
                                tmp = Math.sin(Math.toRadians(tmp));
                            }
                        } else {
                            if (tmp % Math.PI == 0) {
                                tmp = 0;
                            } else {
                                tmp = Math.sin(tmp);
                            }
                        }
                    } else if (tmpStr.equals("cos")) {
                        tmp = Double.valueOf(operatorStack.pollLast());
                        if (angleMode == 'd') {
                            // Odd multiples of 90 degrees are forced to 0, because cos(90) would
                            // otherwise give 6.12e-17. Zero and even multiples fall through to
                            // Math.cos.
                            if (tmp % 90 == 0 && tmp != 0 && tmp % 180 != 0) {
                                tmp = 0;
                            } else {
                                tmp = Math.cos(Math.toRadians(tmp));
                            }
                        } else {
                            if (tmp % (Math.PI / 2.0) == 0 && tmp != 0 && tmp % Math.PI != 0) {
                                tmp = 0;
                            } else {
                                tmp = Math.cos(tmp);
                            }
                        }
                    } else if (tmpStr.equals("tan")) {
                        tmp = Double.valueOf(operatorStack.pollLast());
                        if (angleMode == 'd') {
                            // Odd multiples of 90 degrees give NaN instead of Math.tan's value of
                            // about 1.6e16.
                            if (tmp % 90 == 0 && tmp % 180 != 0) {
                                tmp = Double.NaN;
                            } else {
                                tmp = Math.tan(Math.toRadians(tmp));
                            }
                        } else {
                            if (tmp % (Math.PI / 2.0) == 0 && tmp % Math.PI != 0) {
                                tmp = Double.NaN;
                            } else {
                                tmp = Math.tan(tmp);
                            }
                        }
                    } else if (tmpStr.equals("arcsin")) {
                        // Inverse functions convert their result back to degrees when degree mode
                        // is on, so arcsin(1) gives 90.
                        tmp = Double.valueOf(operatorStack.pollLast());
                        if (angleMode == 'd') {
                            tmp = Math.toDegrees(Math.asin(tmp));
                        } else {
                            tmp = Math.asin(tmp);
                        }
                    } else if (tmpStr.equals("arccos")) {
                        tmp = Double.valueOf(operatorStack.pollLast());
                        if (angleMode == 'd') {
                            tmp = Math.toDegrees(Math.acos(tmp));
                        } else {
                            tmp = Math.acos(tmp);
                        }
                    } else if (tmpStr.equals("arctan")) {
                        tmp = Double.valueOf(operatorStack.pollLast());
                        if (angleMode == 'd') {
                            tmp = Math.toDegrees(Math.atan(tmp));
                        } else {
                            tmp = Math.atan(tmp);
                        }
                    } else if (tmpStr.equals("sqrt")) {
                        // sqrt of a negative, log or ln of a negative, or arcsin outside [-1, 1]
                        // all give NaN.
                        tmp = Math.sqrt(Double.valueOf(operatorStack.pollLast()));
                    } else if (tmpStr.equals("log")) {
                        tmp = Math.log10(Double.valueOf(operatorStack.pollLast()));
                    } else if (tmpStr.equals("ln")) {
                        tmp = Math.log(Double.valueOf(operatorStack.pollLast()));
                    }
                    // A NaN function result is not pushed. The stack then comes up short, and
                    // either an operator's size check or the final single-value check reports
                    // Error. Example: tan(90) alone leaves an empty stack and shows Error.
                    if (!Double.isNaN(tmp)) {
                        operatorStack.offer(String.valueOf(tmp));
                    }
                    break;
                // Factorial of a negative value is rejected. A positive fraction reaches factorial
                // truncated.
                case 'r':
                    if (operatorStack.size() < 1) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    tmp = Double.valueOf(operatorStack.pollLast());
                    if (tmp < 0) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    // The int cast truncates, so a bracketed 4.9 gives 4! = 24.
                    tmp = factorial((int) tmp);
                    operatorStack.offer(String.valueOf(tmp));
                    break;
                case 'u':
                    if (operatorStack.size() < 1) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    // A sign negates the single value below it.
                    tmp = -1.0 * Double.valueOf(operatorStack.pollLast());
                    operatorStack.offer(String.valueOf(tmp));
                    break;
                // The exponent is popped first, then the base: 2 3 ^ gives pow(2, 3) = 8.
                case 'p':
                    // evaluate exponent
                    if (operatorStack.size() < 2) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    tmp = Double.valueOf(operatorStack.pollLast());
                    tmp = Math.pow(Double.valueOf(operatorStack.pollLast()), tmp);
                    operatorStack.offer(String.valueOf(tmp));
                    break;
                // A root is the base raised to 1/index: 8 3 b gives 8^(1/3) = 2. A negative base
                // with a fractional power gives NaN from Math.pow, which is pushed as the string
                // "NaN".
                case 'b':
                    // evaluate root with index
                    if (operatorStack.size() < 2) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    tmp = Double.valueOf(operatorStack.pollLast());
                    tmp = Math.pow(Double.valueOf(operatorStack.pollLast()), 1 / tmp);
                    operatorStack.offer(String.valueOf(tmp));
                    break;
                // The right operand is popped first (tmp), then the left (tmp2). Division by zero
                // follows IEEE rules and yields Infinity or NaN rather than an error.
                case 'o':
                    // evaluate basic +-*/
                    if (operatorStack.size() < 2) {
                        showError("Error", openBrackets);
                        return false;
                    }
                    tmp = Double.valueOf(operatorStack.pollLast());
                    double tmp2 = Double.valueOf(operatorStack.pollLast());
                    if (tmpStr.equals(" + ")) {
                       // Sums or differences within 1024 ulps of the left operand become exactly
                       // 0. Example: 0.1 + 0.2 gives 0.30000000000000004; subtracting 0.3 leaves
                       // 5.55e-17, below 1024 × 5.55e-17 = 5.7e-14, so the result is 0.
                       if (Math.abs(tmp + tmp2) < Math.ulp(tmp2) * 1024) { // 1024 * floating limit
                           tmp = 0;
                       } else {
                           tmp = tmp2 + tmp;
                       }
                    } else if (tmpStr.equals(" - ")) {
                       if (Math.abs(tmp2 - tmp) < Math.ulp(tmp2) * 1024) { // 1024 * floating limit
                           tmp = 0;
                       } else {
                           tmp = tmp2 - tmp;
                       }
                    } else if (tmpStr.equals(" ÷ ")) {
                       // Division and multiplication are used as computed, with no snapping.
                       tmp = tmp2 / tmp;
                    } else if (tmpStr.equals(" × ")) {
                       tmp = tmp2 * tmp;
                    }
                    operatorStack.offer(String.valueOf(tmp));
                    break;
            }
        }
        // clear the redundant automatically added brackets
        for (int n = 0; n < openBrackets; n++) {
            // tokens goes back to how it stood after the pending token was added, so the snapshot
            // below excludes automatic brackets.
            tokens.pollLast();
        }
        // save the current expression
        savedTokens = (LinkedList<String>) tokens.clone();
        // remove the pending token from the formula
        if (currentToken != null) {
            // Removing the pending token again leaves tokens as it was before the call.
            // buildExpression adds currentToken to the formula itself.
            tokens.pollLast();
        }
        // show results
        formulaText = buildExpression(false);
        showRawNumbers = true;
        // Exactly one value must remain. An empty stack, for example after a NaN function result,
        // shows Error without touching answer.
        if (operatorStack.size() == 1) {
            answer = Double.valueOf(operatorStack.pollLast());
            resultText = numberFormatter.format(answer);
            return true;
        } else {
            resultText = "Error";
            return false;
        }
    }

    /**
     * Each of these launchers lowers adCountdown before leaving. This offsets the +1 that onStop
     * stores when this activity stops behind the new screen.
     */
    public void launchFav(View v) {
        adCountdown --;
        Intent i = new Intent(this, Favorites.class);
        startActivity(i);
    }

    public void launchMain(View v) {
        adCountdown --;
        Intent i = new Intent(this, Main.class);
        startActivity(i);
    }

    public void launchSettings(View v) {
        adCountdown --;
        Intent i = new Intent(this, TaskSettings.class);
        startActivity(i);
    }

    public void viewHistory(View v) {
        adCountdown --;
        Intent i = new Intent(this, HistoryViewer.class);
        startActivity(i);
    }

    /**
     * Offers a rewarded ad at most once per UTC day, counted as milliseconds divided by 86400000.
     * The offer needs an "interval" count stored by onStop (the -1 default means none yet) and a
     * loaded rewarded ad.
     */
    @Override
    public void onBackPressed() {
        // Both values are read from savedPrefs: the day of the last prompt and the end time of the
        // ad-free period.
        long rewardTime = savedPrefs.getLong("video_last_prompt", 0);
        long noAdTime = savedPrefs.getLong("noad_until", 0);
        long interval = savedPrefs.getLong("interval", -1);
        // only if the reward video was not offered today and a rewarded ad is loaded
        if (interval != -1 && rewardTime != System.currentTimeMillis() / 86400000 && rewardedAd != null ) {
            // With at least one full day of ad-free time left, back works normally without a
            // prompt.
            if (noAdTime != 0 && (double) (noAdTime - System.currentTimeMillis()) / 86400000.0 >= 1.0 ) {
                super.onBackPressed();
            } else {
                androidx.appcompat.app.AlertDialog.Builder rewardBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                rewardBuilder.setTitle(getString(R.string.seven_reward_title));
                // Accepting shows the ad; declining closes the activity.
                rewardBuilder.setMessage(R.string.reward_text);
                rewardBuilder.setIcon(R.mipmap.ic_launcher);
                final Activity activity = this;
                rewardBuilder.setPositiveButton(R.string.reward_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The ad may have been cleared between building the dialog and the tap, so
                        // it is checked again.
                        if (rewardedAd != null) {
                            rewardedAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // A shown ad cannot be shown again, so the reference is
                                    // dropped.
                                    rewardedAd = null;
                                }
                                @Override
                                public void onAdDismissedFullScreenContent() { }
                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {

                                }
                            });
                            rewardedAd.show(Basic.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                                    // The ad-free period is extended by seven days from whichever
                                    // is later, now or the current end. Extensions therefore
                                    // stack, and a lapsed period does not count from the past.
                                    long noAdUntil = savedPrefs.getLong("noad_until", System.currentTimeMillis());
                                    if (System.currentTimeMillis() > noAdUntil) noAdUntil = System.currentTimeMillis();
                                    SharedPreferences.Editor editor = savedPrefs.edit();
                                    editor.putLong("noad_until", noAdUntil + 7 * 86400000);
                                    editor.commit();
                                    // Handle the reward.
                                    long now = System.currentTimeMillis();
                                    long moreAd = noAdUntil + 7 * 86400000;
                                    // Days left are rounded up. Example: a fresh reward sets the
                                    // end to now + 7 days, but the later now here leaves just
                                    // under 7 days, which gives 6 + 1 = 7.
                                    noAdUntil = moreAd - now > 0 ? (moreAd - now) / 86400000 + 1 : 0;
                                    Toast.makeText(activity, getString(R.string.reward_success, noAdUntil), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                rewardBuilder.setNegativeButton(R.string.reward_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish is called directly, so declining closes the activity instead of
                        // just dismissing the dialog.
                        Basic.super.finish();
                    }
                });
                rewardBuilder.show();
                // The prompt day is stored as soon as the dialog shows, so dismissing it still
                // counts as today's offer.
                SharedPreferences.Editor rewardEdit = savedPrefs.edit();
                rewardEdit.putLong("video_last_prompt", System.currentTimeMillis() / 86400000);
                rewardEdit.commit();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each case first commits the previous pending token by lastTokenType. A pending operator is
     * committed with spaces; "(", a sign or E is committed bare; a closed operand (")", a
     * constant, "!") is followed by " × " where the case needs it. The case then installs the new
     * pending token and its kind.
     */
    @Override
    public void onClick(View v) {
        // handle user input, build the expression and calculate the result
        // provide correct bracket automatically by counting the brackets
        String buttonToken = buttonToToken(v.getId());
        // Preferences are read on every press, so settings changes apply at once. Sound defaults
        // to off and vibration to on, and only real buttons trigger them.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("sound", false)
                && (v instanceof Button || v instanceof ImageButton)) {
            if (audioManager != null) {
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
            }
        }
        if (preferences.getBoolean("vibration", true)
                && (v instanceof Button || v instanceof ImageButton)) {
            if (vibrator != null) {
                // VibrationEffect exists from API 26; older releases use the millisecond overload.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(50);
                }
            }
        }

        // show the last result as a hint once new input starts

        if (lastTokenType == '=' && !buttonToken.equals("=")) {
            // The first press after a result, other than another "=", shows the previous answer in
            // the hint line.
            hintView.setText("Ans = " + numberFormatter.format(answer));
        }

        // Key tokens and action tokens share one switch. Tokens without a case, including "", do
        // nothing except the final refit.
        switch (buttonToken) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                // process numbers 1-9, automatically add brackets when necessary
                if (lastTokenType == 'n') {
                    // Digits extend the number being typed: "1" then "2" gives "12". With 'x',
                    // 'p', 'b' or '=' nothing is committed, so a digit replaces the "_"
                    // placeholder or starts fresh after a result.
                    currentToken = currentToken + buttonToken;
                } else {
                    // After ")", a constant or "!", a digit starts a new factor: (2) then 5 is
                    // stored as (2) × 5.
                    if (lastTokenType == '(' || lastTokenType == 'u' || lastTokenType == 'E') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == ')' || lastTokenType == 'c'
                            || lastTokenType == 'r') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    currentToken = buttonToken;
                }
                lastTokenType = 'n';
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // One decimal point per number. None is allowed in an exponent after E, whether signed
            // or not. Starting a number with "." gives "0.".
            case ".":
                if (lastTokenType == 'n') {
                    if (!currentToken.contains(buttonToken)) {
                        // A sign before the number is allowed only when it does not follow E. A
                        // plain number whose previous token is not E may take the point.
                        if (tokenType(tokens.peekLast()) == 'u') {
                            // no decimal point in a signed exponent after E
                            if (tokens.size() < 2
                                    || tokens.size() >= 2
                                    && tokenType(tokens.get(tokens.size() - 2)) != 'E') {
                                currentToken = currentToken + buttonToken;
                            }
                        } else if (tokenType(tokens.peekLast()) != 'E'){
                            // process single number
                            currentToken = currentToken + buttonToken;
                        }
                    }
                } else if (lastTokenType != 'E') {
                    // With 'x', 'p', 'b' or '=' the pending token is replaced by "0." without
                    // being committed.
                    if (lastTokenType == 'u' || lastTokenType == '(') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == ')' || lastTokenType == 'c'
                            || lastTokenType == 'r') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    currentToken = "0" + buttonToken;
                    lastTokenType = 'n';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // No leading zeros: "0" followed by 0 stays "0", while "10" followed by 0 becomes
            // "100". A zero cannot start the exponent right after a bare E.
            case "0":
                if (lastTokenType == 'n') {
                    if (!currentToken.equals("0")) {
                        currentToken = currentToken + buttonToken;
                        lastTokenType = 'n';
                    }
                } else if (lastTokenType != 'E') {
                    // Unlike other digits, zero after a closed operand still multiplies, so (2)0
                    // is (2) × 0.
                    if (lastTokenType == '(' || lastTokenType == 'u') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == ')' || lastTokenType == 'c'
                            || lastTokenType == 'r') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    currentToken = buttonToken;
                    lastTokenType = 'n';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // "00" and "000" only extend a number already being typed that is not exactly "0";
            // elsewhere they do nothing.
            case "00":
            case "000":
                if (lastTokenType == 'n' && !currentToken.equals("0")) {
                    currentToken = currentToken + buttonToken;
                    lastTokenType = 'n';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            case "×":
            case "÷":
            case "+":
                // At the start, "0" is committed so the expression reads 0 + …. After an operand
                // the operand is committed. After another operator, the new one replaces it, so +
                // then × leaves ×. After a result, the result becomes the first operand.
                if (lastTokenType == 'x') {
                    tokens.offer("0"); // a workaround adding 0 to the first of each equation
                    currentToken = buttonToken;
                } else if (lastTokenType == 'n' || lastTokenType == ')' || lastTokenType == 'c'
                        || lastTokenType == 'r' || (lastTokenType == '=' && currentToken != null)) {
                    // both number, function, brackets can be treated as number
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    // After "=", the full-precision result in currentToken becomes the first
                    // token, and showRawNumbers lets formatToken display it formatted.
                    tokens.offer(currentToken);
                    currentToken = buttonToken;
                } else if (lastTokenType == 'o') {
                    // Only the pending operator changes; tokens is untouched.
                    currentToken = buttonToken;
                }
                // This compares references, not text. It holds when a branch above stored
                // buttonToken itself, so ignored presses such as × after "(" leave lastTokenType
                // unchanged.
                if (currentToken == buttonToken) {
                    lastTokenType = 'o';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // At the start, or right after "^" or "b", minus becomes a sign. The checks below then
            // see 'u' and do nothing more.
            case "-":
                if (lastTokenType == 'x' || lastTokenType == 'p'
                        || lastTokenType == 'b') {
                    currentToken = buttonToken; // add negative before the number or power
                    lastTokenType = 'u';
                }
                // After an operand or a result, minus is a binary operator.
                if (lastTokenType == 'n' || lastTokenType == ')' || lastTokenType == 'c'
                        || lastTokenType == 'r' || (lastTokenType == '=' && currentToken != null)) {
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    tokens.offer(currentToken);
                    currentToken = buttonToken;
                    lastTokenType = 'o';
                } else if (lastTokenType == '(' || lastTokenType == 'E') {
                    // After "(" or E, minus is a sign, as in (-3 or 2E-3.
                    tokens.offer(currentToken);
                    currentToken = buttonToken;
                    lastTokenType = 'u';
                } else if (lastTokenType == 'o') {
                    // After an operator, the operator is committed and minus starts a signed
                    // number, as in 2 × -3.
                    tokens.offer(" " + currentToken + " ");
                    lastTokenType = 'u';
                    currentToken = buttonToken; // add negative sign to number
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // A function commits the previous token, stores its name in tokens and leaves "("
            // pending, adding one open bracket. Example: "2" then sin gives tokens ["2","sin"]
            // with "(" pending, and evaluate multiplies implicitly. The press is ignored while a
            // bare E is pending.
            case "sin":
            case "cos":
            case "tan":
            case "ln":
            case "log":
            case "arcsin":
            case "arccos":
            case "arctan":
            case "sqrt":
                // a function opens a bracket; it is ignored while an exponent after E is pending
                if (lastTokenType == 'E') {
                    // Do nothing for now.
                } else {
                    // A constant gets an explicit " × ". With 'x', 'p', 'b' or '=' the pending
                    // value (null, "_" or a result) is dropped. Any other pending token is
                    // committed bare.
                    if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == 'c') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    } else if (lastTokenType == 'x' || lastTokenType == 'p' || lastTokenType == 'b'
                            || lastTokenType == '=') {
                        // do nothing
                    } else {
                        tokens.offer(currentToken);
                    }
                    // The function name enters tokens at once. clear_entry relies on finding it
                    // right before its "(" to remove both together.
                    tokens.offer(buttonToken);
                    currentToken = "(";
                    openBrackets++;
                    lastTokenType = '(';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // A bracket follows the same commit rules as a function but stores no name. After a
            // number it relies on evaluate's implicit multiplication.
            case "(":
                // if the currentToken is a pending E, the bracket is ignored
                if (lastTokenType == 'E') {
                    //Do nothing for now.
                } else {
                    // A pending result, placeholder or empty state is dropped rather than
                    // committed.
                    if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType != 'x' && lastTokenType != 'p' && lastTokenType != 'b'
                            && lastTokenType != '=') {
                        tokens.offer(currentToken);
                    }
                    currentToken = "(";
                    openBrackets++;
                    lastTokenType = '(';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // A closing bracket is accepted only after an operand and while openBrackets shows an
            // unclosed "(". Otherwise the press changes nothing.
            case ")":
                // balancing the brackets
                if (lastTokenType == 'n' || lastTokenType == ')' || lastTokenType == 'c'
                        || lastTokenType == 'r') {
                    // The operand is committed and ")" becomes pending. lastTokenType ')' then
                    // lets digits and constants multiply implicitly.
                    if (openBrackets > 0) {
                        // add currentToken to token with one closing parenthesis
                        tokens.offer(currentToken);
                        currentToken = ")";
                        openBrackets--;
                        lastTokenType = ')';
                    }
                    outputView.setText(toHtml(buildExpression(true)));
                }
                break;
            // At the start or after "(", percent enters "0%". After an operator it enters "0%" as
            // a new operand. After a number or a result it appends "%" unless an E exponent is
            // being typed. lastTokenType ')' makes the percentage act as a closed operand, so a
            // second % is ignored.
            case "%":
                if (lastTokenType == 'x' || lastTokenType == '(') {
                    if (lastTokenType == '(') tokens.offer(currentToken); // keep the "("
                    currentToken = "0%";
                    lastTokenType = ')';
                } else if (lastTokenType == 'o') {
                    tokens.offer(" " + currentToken + " ");
                    currentToken = "0%";
                    lastTokenType = ')';
                } else if (lastTokenType == 'n' || (lastTokenType == '=' && currentToken != null)) {
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    // A percent sign is never appended to an exponent that follows E.
                    if (!typingExponent()) {
                        currentToken = currentToken + buttonToken;
                    }
                    lastTokenType = ')';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // Constants commit a number, "(", sign or "!" bare (evaluate multiplies implicitly),
            // and put an explicit " × " after ")" or another constant. Nothing happens while a
            // bare E is pending.
            case "Ans":
            case "π":
            case "\u212F":
                // Ans and constants work in the same way
                if (lastTokenType != 'E') {
                    // With 'x', 'p', 'b' or '=' the pending token is not committed, so a constant
                    // replaces a result or the "_" placeholder.
                    if (lastTokenType == '(' || lastTokenType == 'u'
                            || lastTokenType == 'n' || lastTokenType == 'r') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == ')' || lastTokenType == 'c') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    currentToken = buttonToken;
                    lastTokenType = 'c';
                    outputView.setText(toHtml(buildExpression(true)));
                }
                break;
            // E needs a mantissa: a number being typed that is not itself an exponent, or a
            // result. The mantissa is committed and "E" becomes pending.
            case "E":
                if ((lastTokenType == 'n' && !typingExponent())
                        || (lastTokenType == '=' && currentToken != null)) {
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    tokens.offer(currentToken); //put the current token as a token
                    currentToken = buttonToken;
                    lastTokenType = 'E';
                    outputView.setText(toHtml(buildExpression(true)));
                }
                //Do not proceed for other cases.
                break;
            // Factorial applies to a whole number only. Integer results are stored without a
            // decimal point by the "=" case, so they qualify.
            case "!":
                if (lastTokenType == 'n' ||
                        (lastTokenType == '=' && currentToken != null)) {
                    // A number containing "." or an exponent after E leaves the press ignored.
                    if (currentToken.contains(".")) {
                        break; //do nothing in numbers with decimal
                    } else {
                        if (typingExponent()) {
                            break; //do nothing if E is pending
                        }
                        if (lastTokenType == '=') {
                            showRawNumbers = false;
                        }
                        tokens.offer(currentToken);
                        currentToken = buttonToken;
                        lastTokenType = 'r'; // factorial
                        outputView.setText(toHtml(buildExpression(true)));
                    }
                }
                //Do not proceed otherwise
                break;
            // Squaring commits the base and leaves "^" with a pending "2" typed as ')'. Example: 3
            // then x² gives tokens ["3","^"] with "2" pending, shown as 3² and evaluated as 9.
            case "squared":
                // x^2 is entered as a power with exponent 2
                if (lastTokenType == 'n' || lastTokenType == 'c'
                        || lastTokenType == ')' || lastTokenType == 'r'
                        || (lastTokenType == '=' && currentToken != null)) {
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    tokens.offer(currentToken);
                    tokens.offer("^");
                    currentToken = "2";
                    lastTokenType = ')'; // numeric, allow implicit multiplication
                    outputView.setText(toHtml(buildExpression(true)));
                }
                break;
            // 10^x enters "10" and "^" with the "_" placeholder pending. An operand or result
            // before it is followed by " × ". Pressing "=" before typing the exponent triggers the
            // "_" error in evaluate.
            case "pow_10":
                // exponent on 10^__
                if (lastTokenType != 'E') {
                    // A pending "(" or sign is committed bare and a pending operator with spaces.
                    if (lastTokenType == '(' || lastTokenType == 'u') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == 'n' || lastTokenType == ')'
                            || lastTokenType == 'c' || lastTokenType == 'r'
                            || (lastTokenType == '=' && currentToken != null)) {
                        if (lastTokenType == '=') {
                            showRawNumbers = false;
                        }
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    // The base is a literal "10" token, so buildExpression superscripts whatever
                    // exponent follows it.
                    tokens.offer("10");
                    tokens.offer("^");
                    currentToken = "_"; // placeholder for the exponent
                    lastTokenType = 'p';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // ℯ^x works like 10^x, except that "!" is committed bare and a pending result is
            // dropped.
            case "pow_e":
                // exponent on e^__
                if (lastTokenType != 'E') {
                    // After "!" no explicit " × " is written; evaluate multiplies implicitly when
                    // a constant follows a factorial.
                    if (lastTokenType == '(' || lastTokenType == 'u' || lastTokenType == 'r') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == 'n' || lastTokenType == ')' || lastTokenType == 'c') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    tokens.offer("\u212F");
                    tokens.offer("^");
                    currentToken = "_"; // placeholder for the exponent
                    lastTokenType = 'p';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // A power needs a base operand or a result. The base is committed and "_" waits for
            // the exponent.
            case "pow":
                // exponent on __^
                if (lastTokenType == 'n' || lastTokenType == 'c' || lastTokenType == ')'
                        || lastTokenType == 'r' || (lastTokenType == '=' && currentToken != null)) {
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    tokens.offer(currentToken);
                    tokens.offer("^");
                    currentToken = "_"; // placeholder for the exponent
                    lastTokenType = 'p';
                    outputView.setText(toHtml(buildExpression(true)));
                }
                break;
            // A root needs its radicand first. "b" is committed after it and "_" waits for the
            // index. Example: 8, root, 3 evaluates as 8^(1/3) = 2 and displays the 3 as a
            // superscript before √8.
            case "pow_inv":
                if (lastTokenType == 'n' || lastTokenType == 'c' || lastTokenType == ')'
                        || lastTokenType == 'r' || (lastTokenType == '=' && currentToken != null)) {
                    if (lastTokenType == '=') {
                        showRawNumbers = false;
                    }
                    tokens.offer(currentToken);
                    tokens.offer("b");
                    currentToken = "_"; // placeholder for the root index
                    lastTokenType = 'b';
                    outputView.setText(toHtml(buildExpression(true)));
                }
                break;
            // Only changes how evaluate treats trigonometric functions. The expression itself
            // stays unchanged.
            case "switch_am":
                // switch between DEG and RAD
                if (angleMode == 'd') {
                    angleMode = 'r';
                } else {
                    angleMode = 'd';
                }
                updateAngleLabel();
                break;
            // Only changes which tokens and labels the function buttons produce; tokens already
            // entered keep their meaning.
            case "switch_fn":
                if (inverseMode == 'y') {
                    inverseMode = 'n';
                } else {
                    inverseMode = 'y';
                }
                updateFunctionLabels();
                break;
            // Adds the number being typed or, after "=", the answer. Other states change nothing,
            // but the MR colour is refreshed.
            case "m_plus":
                // add current operand or calculated answer to memory register
                if (lastTokenType == 'n') {
                    double tmp = memory;
                    memory += Double.valueOf(currentToken);
                    // A sum within 1024 ulps of the previous memory value is treated as 0.
                    // Example: memory 0.30000000000000004 minus 0.3 leaves 5.55e-17, below
                    // 5.7e-14, so memory becomes 0. A previous value of 0 gives a tiny ulp, so no
                    // snapping happens then.
                    if (Math.abs(memory) < Math.ulp(tmp) * 1024) { // 1024 * floating limit
                        memory = 0;
                    }
                    Toast.makeText(this, "Memory + "
                            + numberFormatter.format(Double.valueOf(currentToken)), Toast.LENGTH_SHORT).show();
                } else if (lastTokenType == '=') {
                    double tmp = memory;
                    memory += answer;
                    if (Math.abs(memory) < Math.ulp(tmp) * 1024) { // 1024 * floating limit
                        memory = 0;
                    }
                    Toast.makeText(this, "Memory + "
                            + numberFormatter.format(answer), Toast.LENGTH_SHORT).show();
                }
                // Basic portrait layouts show the second MR button (btn_mr2); all other layouts
                // use btn_mr.
                if (memory != 0) {
                    if (!scientificMode && getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor(themeHelper.activeColor()));
                    } else {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor(themeHelper.activeColor()));
                    }
                } else {
                    if (!scientificMode && getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor(themeHelper.inactiveColor()));
                    } else {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor(themeHelper.inactiveColor()));
                    }
                }
                break;
            // Mirrors m_plus with subtraction, with the same near-zero snapping and MR colour
            // update.
            case "m_minus":
                // subtract current operand or calculated answer from memory register
                if (lastTokenType == 'n') {
                    double tmp = memory;
                    memory -= Double.valueOf(currentToken);
                    if (Math.abs(memory) < Math.ulp(tmp) * 1024) { // 1024 * floating limit
                        memory = 0;
                    }
                    Toast.makeText(this, "Memory - "
                            + numberFormatter.format(Double.valueOf(currentToken)), Toast.LENGTH_SHORT).show();
                } else if (lastTokenType == '=') {
                    double tmp = memory;
                    memory -= answer;
                    if (Math.abs(memory) < Math.ulp(tmp) * 1024) { // 1024 * floating limit
                        memory = 0;
                    }
                    Toast.makeText(this, "Memory - "
                            + numberFormatter.format(answer), Toast.LENGTH_SHORT).show();
                }
                if (memory != 0) {
                    if (!scientificMode && getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor(themeHelper.activeColor()));
                    } else {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor(themeHelper.activeColor()));
                    }
                } else {
                    if (!scientificMode && getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor(themeHelper.inactiveColor()));
                    } else {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor(themeHelper.inactiveColor()));
                    }
                }
                break;
            // Commits the previous token like a digit key does. A number being typed, a
            // placeholder or a result is replaced by the memory value.
            case "m_recall":
                // a number being typed is replaced by the memory value
                if (lastTokenType == '(' || lastTokenType == 'u' || lastTokenType == 'E') {
                    tokens.offer(currentToken);
                } else if (lastTokenType == 'o') {
                    tokens.offer(" " + currentToken + " ");
                } else if (lastTokenType == ')' || lastTokenType == 'c' || lastTokenType == 'r') {
                    tokens.offer(currentToken);
                    tokens.offer(" × ");
                }
                // The memory value is formatted and converted back to a raw string, so the token
                // holds the digits the formatter displays. lastTokenType ')' makes it a closed
                // operand.
                currentToken = numberFormatter.toRawNumber(numberFormatter.format(memory));
                lastTokenType = ')';
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // Clears memory and greys out whichever MR button the current layout uses.
            case "m_clear":
                memory = 0;
                Toast.makeText(this, "Memory set to 0", Toast.LENGTH_SHORT).show();
                if (!scientificMode && getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor(themeHelper.inactiveColor()));
                } else {
                    ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor(themeHelper.inactiveColor()));
                }
                break;
            // The random value is a closed operand. After a number or any closed operand an
            // explicit " × " is committed first.
            case "random":
                // random number between 0 and 1 with 7 decimals
                if (lastTokenType != 'E') {
                    if (lastTokenType == '(' || lastTokenType == 'u') {
                        tokens.offer(currentToken);
                    } else if (lastTokenType == 'o') {
                        tokens.offer(" " + currentToken + " ");
                    } else if (lastTokenType == ')' || lastTokenType == 'c'
                            || lastTokenType == 'r' || lastTokenType == 'n') {
                        tokens.offer(currentToken);
                        tokens.offer(" × ");
                    }
                    // Rounding to seven decimals: 0.12345678 × 10^7 rounds to 1234568, giving
                    // 0.1234568.
                    currentToken = String.valueOf(Math.round(Math.random() * 10000000) / 10000000.0);
                    lastTokenType = ')';
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // Clears the expression and bracket count but keeps answer and memory. The hint shows
            // Ans so the value can be reused.
            case "clear_all":
                // reset all states to initial
                showRawNumbers = true;
                currentToken = null;
                tokens.clear();
                lastTokenType = 'x';
                openBrackets = 0;
                hintView.setText("Ans = " + numberFormatter.format(answer));
                outputView.setText(toHtml(buildExpression(true)));
                // The interstitial is shown only when adCountdown has reached 4, an ad is loaded
                // and "=" has been pressed since the last ad.
                if (adCountdown >= 4
                        && interstitialAd != null && equalsPressed)
                { // show the interstitial after enough visits once = was pressed

                    interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() { }
                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        }
                    });
                    // The counters reset after showing, so at least four more counted visits are
                    // needed before the next ad.
                    interstitialAd.show(this);
                    equalsPressed = false;
                    adCountdown = 0;
                    lastAdHour = System.currentTimeMillis() / 3600000;
                }
                break;
            // Backspace. A number being typed loses its last character. A single character, or a
            // number written with E, is removed as a whole, and the previous committed token
            // becomes pending again.
            case "clear_entry":
                if (lastTokenType == 'n') {
                    int eIndex = currentToken.indexOf('E');
                    // Multi-character numbers without E are shortened one character at a time:
                    // "12" becomes "1".
                    if (currentToken.length() > 1 && eIndex == -1) {
                        // Infinity and NaN are removed as a whole
                        if (currentToken.equals("Infinity") || currentToken.equals("-Infinity")
                                || currentToken.equals("NaN")) {
                            // "Infinity", "-Infinity" and "NaN" cannot be shortened meaningfully,
                            // so they are removed whole.
                            currentToken = tokens.pollLast();
                            if (currentToken == null) {
                                lastTokenType = 'x';
                            } else {
                                lastTokenType = 'n';
                            }
                        } else {
                            // remove last digit from number
                            currentToken = currentToken.substring(0, currentToken.length() - 1);
                            // a lone minus left over is a sign, not a number
                            lastTokenType = currentToken.equals("-") ? 'u' : 'n';
                        }
                    } else {
                        // The previous committed token becomes pending. An operator is trimmed
                        // back to its raw form, such as "+", to match what the operator keys
                        // store.
                        currentToken = tokens.pollLast();
                        if (currentToken == null) {
                            lastTokenType = 'x';
                        } else {
                            lastTokenType = tokenType(currentToken);
                            if (lastTokenType == 'o') {
                                currentToken = currentToken.trim(); // remove unnecessary spaces
                            }
                            // Removing the first digit of an exponent or root index also pulls
                            // back the "^" or "b". Its base becomes pending, so the power is
                            // undone in one step.
                            if (lastTokenType == 'p' || lastTokenType == 'b') {
                                // remove the power or root operator together with its base
                                currentToken = tokens.pollLast();
                                if (currentToken == null) {
                                    lastTokenType = 'x';
                                } else {
                                    lastTokenType = tokenType(currentToken);
                                }
                            }
                        }
                    }
                } else if (lastTokenType != 'x'){
                    // Removing a pending ")" reopens a bracket, and removing a pending "(" closes
                    // one, keeping openBrackets in step with tokens. After "=", tokens is empty,
                    // so this path resets to the empty state.
                    if (")".equals(currentToken)) {
                        openBrackets++;
                    }
                    if (lastTokenType == '(') {
                        openBrackets--;
                    }
                    // tokens.pollLast returns null on an empty list, which maps to the empty state
                    // 'x'.
                    currentToken = tokens.pollLast();
                    if (currentToken == null) {
                        lastTokenType = 'x';
                    } else {
                        lastTokenType = tokenType(currentToken);
                        if (lastTokenType == 'o') {
                            currentToken = currentToken.trim(); // remove unnecessary spaces
                        }
                        // A function name always sits right before its "(", so it is removed with
                        // the bracket. Example: ["2"," + ","sin"] with "(" pending becomes ["2"]
                        // with "+" pending.
                        if (lastTokenType == 'f') {
                            currentToken = tokens.pollLast();
                            if (currentToken == null) {
                                lastTokenType = 'x';
                            } else {
                                lastTokenType = tokenType(currentToken);
                                if (lastTokenType == 'o') {
                                    currentToken = currentToken.trim(); // remove unnecessary spaces
                                }
                            }
                        }
                        // A pending "^" or "b" is removed together with its base operand.
                        if (lastTokenType == 'p' || lastTokenType == 'b') {
                            // remove the power or root operator together with its base
                            currentToken = tokens.pollLast();
                            if (currentToken == null) {
                                lastTokenType = 'x';
                            } else {
                                lastTokenType = tokenType(currentToken);
                            }
                        }
                        // A number ending in "%" is restored as a closed operand, matching what
                        // the percent key sets.
                        if (lastTokenType == 'n' && currentToken.charAt(currentToken.length() - 1) == '%') {
                            lastTokenType = ')';
                        }
                    }
                }
                outputView.setText(toHtml(buildExpression(true)));
                break;
            // "=" marks that a calculation ran, which the interstitial check in clear_all
            // requires.
            case "=":
                equalsPressed = true;
                // A second "=" reruns the saved expression, pending token included. currentToken
                // is set to null so evaluate does not add it twice. lastTokenType stays '='.
                if (lastTokenType == '=') {
                    // repeat the last calculation
                    tokens = (LinkedList<String>) savedTokens.clone();
                    // savedTokens already holds the old pending token, so nothing else may be
                    // appended before evaluate.
                    currentToken = null;
                    boolean processingSuccessful = evaluate(); // save result to answer
                    saveHistory(processingSuccessful);
                    if (processingSuccessful) {
                        // Whole results are stored without a decimal point, e.g. 12.0 becomes
                        // "12". This lets "!" and later digits treat them as integers. Other
                        // results keep String.valueOf's full precision, such as
                        // "0.3333333333333333".
                        if (answer == Math.floor(answer)) {
                            // integer number, remove decimal point for continuous calculations
                            currentToken = String.format(Locale.US,"%.0f", answer);
                        } else {
                            currentToken = String.valueOf(answer);
                        }
                    } else {
                        currentToken = null;
                    }

                    // The expression is cleared so the next key starts from the result held in
                    // currentToken.
                    tokens.clear();
                    openBrackets = 0;

                    // The hint shows the formula that produced the result, and the output shows
                    // the formatted result or "Error".
                    hintView.setText(toHtml(formulaText + " = "));
                    outputView.setText(resultText);

                } else if (lastTokenType != 'x') {
                    // The first "=" is ignored on an empty expression. After it, lastTokenType is
                    // '=' whether evaluation succeeded or failed.
                    boolean processingSuccessful = evaluate(); // save result to answer
                    saveHistory(processingSuccessful);
                    if (processingSuccessful) {
                        if (answer == Math.floor(answer)) {
                            // integer number, remove decimal point for continuous calculations
                            currentToken = String.format(Locale.US,"%.0f", answer);
                        } else {
                            currentToken = String.valueOf(answer);
                        }
                        lastTokenType = '=';
                    } else {
                        currentToken = null;
                        lastTokenType = '=';
                    }

                    tokens.clear();
                    openBrackets = 0;

                    hintView.setText(toHtml(formulaText + " = "));
                    outputView.setText(resultText);
                }
                break;
        }
        fitOutputText();
    }

    /**
     * Recomputes text sizes when a configuration change reaches the running activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeTextViews(findViewById(R.id.mainLayout));
    }

    /**
     * ThemeColors and numberFormatter are created before saved state is restored, because
     * buildExpression uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, theme helper and number formatter must exist before any view lookup or
        // buildExpression call below.
        super.onCreate(savedInstanceState);
        // Private store for ad counters, reward times and the sale marker; it is separate from the
        // settings preferences.
        savedPrefs = getSharedPreferences("saved_data", MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int clearIconColor;
        // The "default" label falls through into case "0", so an unknown theme value gets the
        // classic theme. Each theme picks a ThemeColors style, an activity theme, a layout and a
        // tint for the clear-entry icon.
        switch (prefs.getString("theme", "0")) {
            default:
            case "0":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Mytheme_light_full);
                setContentView(R.layout.activity_basic_classic);
                clearIconColor = 0xFFEEEEEE;
                break;
            case "1":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.Mytheme_full);
                setContentView(R.layout.activity_basic_dark);
                clearIconColor = 0xFFEEEEEE;
                break;
            case "2":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.Mytheme_light_full);
                setContentView(R.layout.activity_basic);
                clearIconColor = 0xFF1E1E1E;
                break;
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.ORANGE);
                setTheme(R.style.Mytheme_full);
                setContentView(R.layout.activity_basic_orange);
                clearIconColor = 0xFF1E1E1E;
                break;
        }

        // The clear-entry key is an image button, so it is tinted to suit the chosen theme.
        ImageViewCompat.setImageTintList((ImageButton) findViewById(R.id.btn_ce),
                ColorStateList.valueOf(clearIconColor));

        // load preferences from Settings to initialize application and behaviors
        // use separate shared preferences for Settings and History
        if (prefs.getString("format", null) == null) {
            // Runs only while no number format is stored. Because && binds tighter than ||, each
            // pair of time-zone ids is tested with its own locale-country condition. A match
            // stores format "1", which selects the en-IN formatter below.
            if ((TimeZone.getDefault().getID().equals("Asia/Kolkata")
                    || TimeZone.getDefault().getID().equals("Asia/Calcutta"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("IN")
                    || (TimeZone.getDefault().getID().equals("Asia/Dhaka")
                    || TimeZone.getDefault().getID().equals("Asia/Dacca"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("BD")
                    || (TimeZone.getDefault().getID().equals("Asia/Kathmandu")
                    || TimeZone.getDefault().getID().equals("Asia/Katmandu"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("NP")){
                // South Asian time zone with a different locale country: use the Indian number format
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("format", "1");
                editor.commit();
            }
        }

        // Decimal places for the formatter come from "dpv", defaulting to 6.
        int dpl = savedPrefs.getInt("dpv", 6);
        // Format "0" uses the formatter's default locale, "1" uses en-IN and "2" uses US.
        switch (prefs.getString("format", "0")) {
            case "0":
                numberFormatter = new NumberFormatter(dpl);
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"), dpl);
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US, dpl);
                break;
        }
        historyPrefs = getSharedPreferences("calc_history", MODE_PRIVATE);
        // Mode "0" is basic and "1" scientific; scientificMode changes the layout groups and font
        // factors below.
        switch (prefs.getString("calculatormode", "0")) {
			/* 0: Basic,
			   1: Scientific,
			 */
            case "0":
                scientificMode = false;
                break;
            case "1":
                scientificMode = true;
                break;
        }

        hintView = findViewById(R.id.txt_hint);
        outputView = findViewById(R.id.txt_out);

        // Restores the expression after a configuration change or process restart and redraws it
        // at once.
        if (savedInstanceState != null) {
            // put saved variables
            answer = savedInstanceState.getDouble("ans");
            memory = savedInstanceState.getDouble("mreg");
            currentToken = savedInstanceState.getString("current_token");
            lastTokenType = savedInstanceState.getChar("lastkey");
            openBrackets = savedInstanceState.getInt("open_brackets");
            //convert array to linkedlist
            String[] arrayTransfer = savedInstanceState.getStringArray("input_tokens");
            // The saved array becomes a new mutable list, so later offer and poll calls work on
            // it.
            tokens = new LinkedList<String>(Arrays.asList(arrayTransfer));
            outputView.setText(toHtml(buildExpression(true)));
        }
        // Uses the full display height in pixels. Example: 1920 px gives unitSize 213, or 160 in
        // scientific portrait.
        Display disp = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        disp.getSize(p);

        int height = p.y;

        // font sizes are derived from the screen height
        unitSize = height / 9;
        // scientific mode in portrait shows more rows of buttons
        if (scientificMode
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Scientific portrait packs more rows, so the unit shrinks. The scientific groups are
            // shown and the basic group is hidden.
            unitSize = height / 12;
            View specialScientific = findViewById(R.id.sci_group1);
            specialScientific.setVisibility(View.VISIBLE);
            View specialScientific2 = findViewById(R.id.sci_group2);
            specialScientific2.setVisibility(View.VISIBLE);
            View basicCalculator = findViewById(R.id.basic_group1);
            basicCalculator.setVisibility(View.GONE);
        }

        // Wire up listeners for event handling
        findViewById(R.id.btn_0).setOnClickListener(this);
        // Every key routes to onClick, which maps the view id to a token through buttonToToken.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);
        findViewById(R.id.btn_5).setOnClickListener(this);
        findViewById(R.id.btn_6).setOnClickListener(this);
        findViewById(R.id.btn_7).setOnClickListener(this);
        findViewById(R.id.btn_8).setOnClickListener(this);
        findViewById(R.id.btn_9).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_ce).setOnClickListener(this);
        findViewById(R.id.btn_divide).setOnClickListener(this);
        findViewById(R.id.btn_multiply).setOnClickListener(this);
        findViewById(R.id.btn_subtract).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_equals).setOnClickListener(this);
        findViewById(R.id.btn_dot).setOnClickListener(this);
        findViewById(R.id.btn_00).setOnClickListener(this);
        findViewById(R.id.btn_000).setOnClickListener(this);
        findViewById(R.id.btn_percent).setOnClickListener(this);
        findViewById(R.id.btn_ans).setOnClickListener(this);
        findViewById(R.id.btn_leftbracket).setOnClickListener(this);
        findViewById(R.id.btn_rightbracket).setOnClickListener(this);

        findViewById(R.id.btn_drflag).setOnClickListener(this);
        findViewById(R.id.btn_invflag).setOnClickListener(this);
        findViewById(R.id.btn_sin).setOnClickListener(this);
        findViewById(R.id.btn_cos).setOnClickListener(this);
        findViewById(R.id.btn_tan).setOnClickListener(this);
        findViewById(R.id.btn_pi).setOnClickListener(this);
        findViewById(R.id.btn_e).setOnClickListener(this);
        findViewById(R.id.btn_factorial).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        findViewById(R.id.btn_exp).setOnClickListener(this);
        findViewById(R.id.btn_ln).setOnClickListener(this);
        findViewById(R.id.btn_log).setOnClickListener(this);

        findViewById(R.id.btn_sqrt).setOnClickListener(this);
        findViewById(R.id.btn_pow).setOnClickListener(this);

        //The control buttons for memory
        findViewById(R.id.btn_mp).setOnClickListener(this);
        findViewById(R.id.btn_mm).setOnClickListener(this);
        findViewById(R.id.btn_mc).setOnClickListener(this);
        findViewById(R.id.btn_mr).setOnClickListener(this);
        // for portrait mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The second set of memory buttons is registered only in portrait.
            findViewById(R.id.btn_mp2).setOnClickListener(this);
            findViewById(R.id.btn_mm2).setOnClickListener(this);
            findViewById(R.id.btn_mr2).setOnClickListener(this);
            findViewById(R.id.btn_mc2).setOnClickListener(this);
        }

        // update function and angle labels
        updateAngleLabel();
        // Labels are drawn as HTML so inverse functions and powers show superscripts.
        updateFunctionLabels();
        ((Button) findViewById(R.id.btn_invflag)).setText(toHtml("2<sup><small>nd</small></sup>"));
        // The dot key shows the device separator for format "0" and a point for formats "1" and
        // "2". The token it enters is always ".".
        switch (prefs.getString("format", "0")) {
            case "0":
                // device default
                decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                break;
            case "1":
            case "2":
                // fixed decimal point
                decimalSeparator = '.';
                break;
        }
        ((Button) findViewById(R.id.btn_dot)).setText(String.valueOf(decimalSeparator));

        // The ads library is initialised before the rewarded and interstitial loads that follow.
        com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });

        // A rewarded ad is loaded unless the ad-free period runs at least 23 more whole hours.
        // Example: 30 hours left gives 30, so no load; 20 hours left gives 20, so it loads.
        long noAdTime = savedPrefs.getLong("noad_until", 0);
        if (noAdTime == 0 || (noAdTime - System.currentTimeMillis()) / 3600000 < 23) {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            // The callback stores the ad in the field, where onBackPressed checks for it.
            com.google.android.gms.ads.rewarded.RewardedAd.load(this, getString(R.string.gad_reward),
                    adRequest, new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd rewardedAd) {
                            Basic.this.rewardedAd = rewardedAd;
                        }
                    });
        }

        // Hours are truncated toward zero, so the interstitial loads only once the ad-free period
        // has been over for at least a full hour. Example: 30 minutes past gives 0, which is not
        // below 0.
        if (noAdTime == 0 || (noAdTime - System.currentTimeMillis()) / 3600000 < 0) {
            // only load interstitial ad if ad is not removed
            adCountdown = savedPrefs.getLong("interval", 0);
            savedPrefs.getLong("day", System.currentTimeMillis() / 86400000);
            // Reads the same counters as onStart, so they are set before the first ad check.
            lastAdHour = savedPrefs.getLong("hour", System.currentTimeMillis() / 3600000);

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                    new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitial) {
                            interstitialAd = interstitial;
                        }
                    });
        }

        // The hint line is cleared three seconds after the screen is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setText("");
            }
        }, 3000);

        // A long press on the output opens the copy and paste dialog; returning true consumes the
        // press.
        View.OnLongClickListener copyPasteListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPasteDialog();
                return true;
            }
        };

        outputView.setOnLongClickListener(copyPasteListener);
    }

    /**
     * Writes a fixed "usage_count" of 3 whenever the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences.Editor editor = savedPrefs.edit();
        editor.putInt("usage_count", 3);
        editor.commit();
    }

    /**
     * Runs on every return to the screen: it fetches the audio and vibrator services and may show
     * the sale dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long now = System.currentTimeMillis();
        long firstLaunch;
        // If the install time cannot be read, it is taken as now, so the one-day condition fails
        // and no dialog appears.
        try {
            firstLaunch = getPackageManager().getPackageInfo("com.bribevan.allinone", 0).firstInstallTime;
        } catch (Exception e) {
            firstLaunch = now;
        }
        long saleStart;
        // The start date is parsed in the device's default time zone. A parse failure sets it to
        // now, so the "now > saleStart" test fails.
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            saleStart = df.parse("11-11-2019").getTime();
        } catch (ParseException e) {
            saleStart = now;
        }
        // Once either button has been tapped, the stored marker prevents the dialog from appearing
        // again.
        if (!savedPrefs.getString("sale_id", "").equals("sale8")) {
            // The dialog needs an install more than a day old (86400000 ms). It appears from the
            // start time until one hour before seven days later (604800000 − 3600000 ms).
            if (now - firstLaunch > 86400000 && now > saleStart
                    && now < saleStart + 604800000 - 3600000) {
                // offer the pro version during the sale week, to users installed for over a day
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.sale_title);
                builder.setMessage(R.string.sale_message);
                // Both buttons store the marker, so one answer either way ends the offers. Only
                // the positive button opens the store listing.
                builder.setPositiveButton(R.string.sale_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = savedPrefs.edit();
                        editor.putString("sale_id", "sale8");
                        editor.commit();
                        openProVersion();
                    }
                });
                // Declining stores the same marker but opens nothing.
                builder.setNegativeButton(R.string.sale_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = savedPrefs.edit();
                        editor.putString("sale_id", "sale8");
                        editor.commit();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Saves the pending token and its kind, the bracket count, answer and memory. onCreate reads
     * these same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("current_token", currentToken);
        savedInstanceState.putChar("lastkey", lastTokenType);
        savedInstanceState.putInt("open_brackets", openBrackets);
        savedInstanceState.putDouble("ans", answer);
        savedInstanceState.putDouble("mreg", memory);
        //convert linkedlist to array to store
        String[] arrayTransfer = new String[tokens.size()];
        // Bundles store arrays, not lists, so the tokens are copied into an array.
        for (int i = 0; i < tokens.size(); i++)
            arrayTransfer[i] = tokens.get(i);
        savedInstanceState.putStringArray("input_tokens", arrayTransfer);

        // The framework's own state is saved after these entries.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reloads the ad counters each time the activity becomes visible. The defaults are now's day
     * and hour when nothing is stored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // adCountdown resumes from the value onStop stored, which already includes its +1.
        adCountdown = savedPrefs.getLong("interval", 0);
        savedPrefs.getLong("day", System.currentTimeMillis() / 86400000);
        lastAdHour = savedPrefs.getLong("hour", System.currentTimeMillis() / 3600000);
    }

    /**
     * Persists the ad counters before the activity stops. commit writes them synchronously.
     */
    @Override
    protected void onStop() {
        SharedPreferences.Editor editor = savedPrefs.edit();
        // Each stop adds one to the stored count, so a visit that ends here advances the
        // interstitial schedule.
        editor.putLong("interval", adCountdown + 1);
        editor.putLong("day", System.currentTimeMillis() / 86400000);
        editor.putLong("hour", lastAdHour);
        editor.commit();
        super.onStop();
    }

    /**
     * Window focus arrives after layout, so outputView has its real height and width for
     * fitOutputText.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resizes the whole tree again, since the first sizes were computed before the views had
        // dimensions.
        resizeTextViews(findViewById(R.id.mainLayout));
    }
}

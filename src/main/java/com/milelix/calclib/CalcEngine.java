package com.milelix.calclib;

import android.util.Log;

import com.milelix.shared.BaseApplication;
import com.milelix.shared.debug.Logr;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps two parallel expressions that always have the same length: internalExpr uses ASCII
 * operators for exp4j, and externalExpr uses × and ÷ for display. Every step writes, inserts or
 * removes one char in both at the same index. onToggleSign edits both by the same index, so it
 * depends on this.
 */
public class CalcEngine {

    /** The plus sign as displayed to the user on the buttons */
    public static final char PLUS_EXTERNAL = '+';
    /** The minus sign as displayed to the user on the buttons and screen */
    public static final char MINUS_EXTERNAL = '-';
    /** The  times sign as displayed to the user on the buttons and screen */
    public static final char MULT_EXTERNAL = '\u00D7';
    /** The divide sign as displayed to the user on the buttons and screen */
    public static final char DIV_EXTERNAL = '\u00F7';

    /** Tag for log output */
    private static final String TAG = "CalcEngine";
    /** The maximum number of digits after the decimal point we support */
    private static final int MAX_FRACTIONAL_LENGTH = 10;
    /** The maximum number of digits before the decimal point we support */
    private static final int MAX_INTEGER_LENGTH = 15;

    /** String operation constant indicating plus/addition */
    public static final int OPER_PLUS = 0;
    /** String operation constant indicating minus/subtraction */
    public static final int OPER_MINUS = 1;
    /** String operation constant indicating multiplication */
    public static final int OPER_MULT = 2;
    /** String operation constant indicating division */
    public static final int OPER_DIV = 3;

    /** how many open parentheses are left to close */
    int parens = 0;

    /** This is the expression actually parsed, not the one the user sees. */
    StringBuilder internalExpr = new StringBuilder();
    /** This is the expression the user sees, using symbols
     * like x and ÷ instead of * and / */
    StringBuilder externalExpr = new StringBuilder();
    /** Keep track of the current number as it is being entered so
     * we can properly validate things like only having a single "."
     * or limiting the number of digits */
    StringBuilder currentNumber = new StringBuilder();

    /** Use this to format numerical results before displaying them */
    DecimalFormat outputFormat;
    /** Used instead of outputFormat if the number is really big or really small. */
    DecimalFormat scientificNotation;


    /**
     * Plain results get comma grouping every 3 digits, a '.' point as the decimal key types, at most
     * 10 fraction digits and 15 integer digits, in every locale, since each result is parsed again.
     * For example, 1234567.5 shows as "1,234,567.5".
     */
    public CalcEngine() {
        outputFormat = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
        outputFormat.setParseBigDecimal(true);
        outputFormat.setMinimumFractionDigits(0);
        outputFormat.setGroupingSize(3);
        outputFormat.setGroupingUsed(true);
        outputFormat.setMaximumFractionDigits(MAX_FRACTIONAL_LENGTH);
        outputFormat.setMaximumIntegerDigits(MAX_INTEGER_LENGTH);

        scientificNotation = new DecimalFormat("#.##########E0", DecimalFormatSymbols.getInstance(Locale.US));

    }

    /**
     * Call when the user taps a numeric key, such as '5', which appends it to the current string.
     * @param number The number 0-9 tapped by the user
     */
    public void onNumberTapped(int number){
        // Digits past 15 before the point or 10 after it are dropped silently. For example,
        // "3.1234567890" has length 12 with the point at 1, and 12-1-1 = 10, so the next digit is
        // refused.
        boolean ok = true;

        int decimal = currentNumber.indexOf(".");
        if(decimal == -1) {
            if(currentNumber.length() >= MAX_INTEGER_LENGTH) {
                ok = false;
            }
        }
        else {
            if((currentNumber.length() - decimal) - 1 >= MAX_FRACTIONAL_LENGTH) {
                ok = false;
            }
        }

        if(ok) {
            internalExpr.append(number);
            externalExpr.append(number);
            currentNumber.append(number);
        }
    }

    /**
     * When the user presses the "()" we're assuming that they are adding grouping parens,
     * *NOT* entering negative numbers. Use onToggleSign() for that.
     */
    public void onParens() {

        // When a number is in progress, a trailing '.' is completed to ".0" first. The paren then
        // closes an open group, or else starts an implicit product, so "4" becomes "4*(".
        if(currentNumber.length() > 0) {
            Character last = getLastChar();
            if(last == '.') {
                onNumberTapped(0);
            }

            currentNumber.setLength(0);

            if(parens > 0) {
                internalExpr.append(')');
                externalExpr.append(')');
                --parens;
            }
            else {
                externalExpr.append(MULT_EXTERNAL);
                externalExpr.append('(');
                // add "*(" when we had "4("
                internalExpr.append('*');
                internalExpr.append('(');
                ++parens;
            }
        }
        else {
            // With no number in progress, a group closes only if one is open and the expression
            // ends in a value such as ')'. Otherwise a new group opens.
            Character last = getLastChar();
            if(parens > 0 && !isLastCharOperOrOpenParen()
                    && last != null && last != '(') {
                internalExpr.append(')');
                externalExpr.append(')');
                --parens;
            }
            else {

                // A value before a new top-level group is multiplied in, so "(2+3)" becomes
                // "(2+3)*(".
                if(parens == 0 && internalExpr.length() > 0 && !isLastCharOper()) {
                    externalExpr.append(MULT_EXTERNAL);
                    internalExpr.append('*');
                }

                internalExpr.append('(');
                externalExpr.append('(');

                ++parens;
            }
        }

    }
    /**
     * Called when an operation button (+, -, x, ÷) is tapped
     * @param operation The number between 0-3 representing the operation tapped.
     *                  Constants are defined for each operation.
     */
    public void onOperationTapped(int operation){
        // "(-5" is still open, so close the paren before adding the operation
        if(isEnteringNegative()) {
            Character last = getLastChar();
            if(last == '.') {
                onNumberTapped(0);
            }

            internalExpr.append(')');
            externalExpr.append(')');
            // The count must drop with this ')', or onEquals would append an extra one.
            --parens;
        }

        Character last = getLastChar();
        boolean afterParen = last != null && last == ')';

        // An operator is taken only after a number or ')'. At the start, after '(' or after
        // another operator it is ignored, so "5+" followed by × stays "5+". Codes outside 0-3
        // append nothing.
        if(currentNumber.length() > 0 || afterParen) {
            if(last == '.') {
                onNumberTapped(0);
            }

            currentNumber.setLength(0);

            if(operation == OPER_PLUS) {
                externalExpr.append(PLUS_EXTERNAL);
                internalExpr.append('+');
            } else if(operation == OPER_MINUS) {
                externalExpr.append(MINUS_EXTERNAL);
                internalExpr.append('-');
            } else if(operation == OPER_MULT) {
                externalExpr.append(MULT_EXTERNAL);
                internalExpr.append('*');
            } else if(operation == OPER_DIV) {
                externalExpr.append(DIV_EXTERNAL);
                internalExpr.append('/');
            }
        }
    }

    /**
     * Called when the equals button is tapped.
     * @return The formatted result from the current expression. Also sets the
     * internal and external expressions for the result of the equation.
     */
    public String onEquals(){

        // An empty expression returns "" and leaves the state untouched.
        if(internalExpr.length() == 0) {
            return "";
        }

        // Open groups are closed automatically in both expressions, keeping them the same length.
        while(parens > 0) {
            internalExpr.append(')');
            externalExpr.append(')');
            --parens;
        }

        // Only a successful result is carried into the next expression; after an error the engine
        // is left empty.
        boolean failed = true;
        // Commas are stripped because a previous grouped result, such as "1,234", can lead the
        // expression. "1,234+1" is evaluated as "1234+1".
        ExpressionBuilder builder = new ExpressionBuilder(internalExpr.toString().replaceAll(",", ""));
        Calculable expr;
        String result;
        try {
            expr = builder.build();
            double res = expr.calculate();

            double absRes = Math.abs(res);
            // Results above 9,999,999 or below 0.00001 in magnitude use scientific form. For
            // example, 12345678 goes scientific, while 0 stays plain.
            if((absRes > 9999999) || (absRes < .00001 && absRes != 0d)) {
                result = scientificNotation.format(res);
            }
            else {
                result = outputFormat.format(res);
            }
            failed = false;
        }
        catch(ArithmeticException arith) {
            // Division by zero shows "∞" and other arithmetic errors show "NaN". Neither is kept
            // as the next expression.
            if(arith.getMessage().contains("Division by zero")) {
                result = "\u221E";
            }
            else {
                result = "NaN";
            }
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
            result = BaseApplication.getAppContext().getString(R.string.error);
        }

        // The state is cleared before reseeding, so the result becomes the whole expression and
        // the current number. An operator can then follow it directly.
        reset();

        if(!failed) {
            currentNumber.append(result);
            internalExpr.append(result);
            externalExpr.append(result);
        }

        return result;
    }

    /**
     * Determines whether the last character is an operation symbol, such as + or x,
     * or an open paren
     * @return true if the last character is an operator or an open paren
     */
    private boolean isLastCharOperOrOpenParen() {
        Character lastChar = getLastChar();
        return lastChar != null &&
                (lastChar == '*' ||
                        lastChar == '/' ||
                        lastChar == '+' ||
                        lastChar == '-' ||
                        lastChar == '(');

    }
    /**
     * Determine whether we are after an operation (not an open parens)
     * @return true if the last character is an operation other than an open parens
     */
    private boolean isLastCharOper() {
        Character lastChar = getLastChar();
        return lastChar != null &&
                (lastChar == '*' ||
                        lastChar == '/' ||
                        lastChar == '+' ||
                        lastChar == '-');

    }
    /** Clear all values and start from scratch */
    private void reset(){
        parens = 0;
        internalExpr.setLength(0);
        externalExpr.setLength(0);
        currentNumber.setLength(0);
    }
    /** Clear all values and start from scratch */
    public void onClear(){
        reset();
    }
    /**
     * Called for the Delete/DEL key that performs backspace. Rebuilds the current number
     * when deleting back into it.
     */
    public void onDelete(){
        // The last char is read before trimming so the paren count can follow a removed '(' or
        // ')'.
        Character last = getLastChar();

        if(internalExpr.length() > 0) {
            internalExpr.setLength(internalExpr.length()-1);
        }
        if(externalExpr.length() > 0) {
            externalExpr.setLength(externalExpr.length()-1);
        }
        // currentNumber loses one char whenever it is non-empty.
        if(currentNumber.length() > 0) {
            currentNumber.setLength(currentNumber.length()-1);
        }

        if(last != null) {
            if(last == '(') {
                --parens;
            }
            if(last == ')') {
                ++parens;
            }
        }

        // After deleting back onto a digit with no number in progress, the trailing run of digits
        // and point is rebuilt. Deleting '+' from "1.2+" restores "1.2" as the current number.
        last = getLastChar();
        if(currentNumber.length() ==0 && last != null && Character.isDigit(last)) {
            for(int i=internalExpr.length()-1; i>=0; --i) {
                char c = internalExpr.charAt(i);
                if(Character.isDigit(c) || c == '.') {
                    if(currentNumber.length() == 0) {
                        currentNumber.append(c);
                    }
                    else {
                        currentNumber.insert(0, c);
                    }
                }
                else {
                    break;
                }
            }
        }
    }

    /**
     * Handle the decimal key, add a decimal point to the current number.
     */
    public void onDecimal(){
        // With no number in progress, "0" is started first. If the expression ends in a value it
        // is multiplied in, so ")" becomes ")*0.".
        if(currentNumber.length() == 0) {

            if(!isLastCharOperOrOpenParen() && internalExpr.length() > 0) {
                externalExpr.append(MULT_EXTERNAL);
                internalExpr.append('*');
            }

            currentNumber.append('0');
            externalExpr.append('0');
            internalExpr.append('0');
        }

        // A second point in the same number is ignored.
        if(currentNumber.indexOf(".") == -1) {
            currentNumber.append('.');
            internalExpr.append('.');
            externalExpr.append('.');
        }
    }

    /**
     * Negates the current number by wrapping it in "(-". The group stays open until an operator,
     * paren or equals closes it.
     */
    public void onToggleSign() {

        // With nothing typed, "(-" is started unless it is already there or follows "(".
        if(currentNumber.length() == 0 && !isNegativeStarted() &&
               (getLastChar() == null || getLastChar() != '(')) {
            internalExpr.append('(');
            internalExpr.append('-');
            externalExpr.append('(');
            externalExpr.append('-');
            ++parens;
            return;
        }

        // Scans back over the current number's digits and point. If "(-" comes right before them,
        // the two chars are removed, so "(-12" becomes "12". Otherwise "(-" is inserted, so "3+12"
        // becomes "3+(-12", or only "-" after "(".
        for(int i=internalExpr.length()-1; i>=0; --i) {
            char c = internalExpr.charAt(i);
            if(Character.isDigit(c) || c == '.') {
                continue;
            }
            else if(c == '-' && i != 0 && internalExpr.charAt(i-1) == '(') {
                internalExpr.deleteCharAt(i);
                externalExpr.deleteCharAt(i);
                internalExpr.deleteCharAt(i-1);
                externalExpr.deleteCharAt(i-1);
                --parens;
                return;
            }
            else {
                internalExpr.insert(i+1, '-');
                externalExpr.insert(i+1, '-');

                if(i != 0 && internalExpr.charAt(i) != '(') {
                    internalExpr.insert(i + 1, '(');
                    externalExpr.insert(i + 1, '(');
                    ++parens;
                }

                return;
            }
        }

        // The whole expression is one number, so "12" becomes "(-12".
        internalExpr.insert(0, '-');
        internalExpr.insert(0, '(');
        externalExpr.insert(0, '-');
        externalExpr.insert(0, '(');
        ++parens;
    }
    /**
     * Determine whether we are in the process of entering a negative number, specifically
     * whether we are after an open paren and after a - sign.
     * @return true if we seem to be in the process of entering a negative number
     */
    private boolean isEnteringNegative() {
        // True only when the trailing digits or point are preceded by "(-". "(-5" is true, while
        // "(-" and "(-5)" are false.
        for(int i=internalExpr.length()-1; i>=0; --i) {
            char c = internalExpr.charAt(i);
            if(Character.isDigit(c) || c == '.') {
                if(i > 1 && internalExpr.charAt(i-1) == '-'
                        && internalExpr.charAt(i-2) == '(') {
                    return true;
                }
            }
            else {
                break;
            }
        }

        return false;
    }
    /**
     * Like isEnteringNegative() but without the lookahead for number characters.
     * @return true if the previous two characters are (- signs
     */
    private boolean isNegativeStarted() {
        int length = internalExpr.length();
        return length >= 2 &&
            internalExpr.charAt(length-1) == '-' &&
            internalExpr.charAt(length - 2) == '(';
    }

    /**
     * Returns the externally visible expression, with user-friendly symbols.
     * @return The external expression string
     */
    @Override
    public String toString(){
        return externalExpr.toString();
    }

    /**
     * Returns the parser form with ASCII operators.
     */
    public String intern() {
        return internalExpr.toString();
    }

    /**
     * Returns null when empty, so callers must null-check before unboxing.
     */
    private Character getLastChar() {
        if(internalExpr.length() > 0) {
            return internalExpr.charAt(internalExpr.length() - 1);
        }
        else {
            return null;
        }
    }

    /**
     * Set the current expression. Marches through query and simulates
     * button presses and taps.
     * @param query The expression to set
     */
    public void onSetExpression(String query) {
        // Null or empty input keeps the current state. Other input is replayed through the key
        // handlers, so the digit limits and paren rules apply again. Unknown chars such as ',' are
        // skipped, so "1,234" loads as "1234".
        if(query == null || query.length() == 0) { return; }

        reset();


        int length = query.length();
        char c;
        try {
            for(int i=0; i<length; ++i) {
                c = query.charAt(i);
                if(Character.isDigit(c)) {
                    onNumberTapped(Integer.parseInt(query.substring(i, i+1)));
                }
                else if('.' == c) {
                    onDecimal();
                }
                else if('(' == c || ')' == c) {
                    // Both '(' and ')' go through onParens, which decides from the state whether
                    // to open or close.
                    onParens();
                }
                else if('+' == c || PLUS_EXTERNAL == c) {
                    onOperationTapped(OPER_PLUS);
                }
                else if('-' == c || MINUS_EXTERNAL == c) {
                    // A '-' at the start, after '(' or after another operator is a sign, not
                    // subtraction, so "3×-9" loads as "3×(-9".
                    if(i == 0 || "(+-*/\u00D7\u00F7".indexOf(query.charAt(i-1)) != -1) {
                        onToggleSign();
                    }
                    else {
                        onOperationTapped(OPER_MINUS);
                    }
                }
                else if('*' == c || MULT_EXTERNAL == c) {
                    onOperationTapped(OPER_MULT);
                }
                else if('/' == c || DIV_EXTERNAL == c) {
                    onOperationTapped(OPER_DIV);
                }
            }

            Logr.v(TAG, "onSetExpression " + toString());
        }
        catch(Exception e) {
            // On failure, whatever was replayed so far remains.
            Logr.e(TAG, e);
        }
    }
}

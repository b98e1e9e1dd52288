/*
 * Evaluates a free-form arithmetic string with exp4j and returns the result as text. eval first
 * drops every character outside the allowed set and normalizes commas according to the comma flag.
 * It then either evaluates one branch of an if(condition;then;else) form or evaluates the whole
 * string. Each expression built this way gets at most one comparison operator from getOperator and
 * the pi and e constants from getExpressionWithSymbole. Evaluation failures and non-finite results
 * give "NaN", input with no allowed characters gives "0", and decimal controls the rounding of the
 * returned text.
 */
package com.ats;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;

public class MathEvaluation {

	/**
	 * Number of fraction digits kept with HALF_UP rounding; any negative value keeps the full
	 * value and strips a trailing ".0".
	 */
	private int decimal 	= -1;
	/**
	 * When true, a comma is the decimal separator in both input and output; when false, commas are
	 * removed as grouping separators.
	 */
	private boolean comma 	= false;

	private static final String NUMERIC_FUNCTION = "0123456789.,()abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-*/+^!><=$;";
	private static final Pattern IF_THEN_ELSE_REGEXP = Pattern.compile("if\\(([^\\)]*);([^\\)]*);([^\\)]*)\\)");

	public MathEvaluation(boolean comma, int decimal) {
		super();
		this.comma 		= comma;
		this.decimal	= decimal;
	}

	// only the first matching comparison operator is registered
	private Operator getOperator(String data) {

		if(data.contains("<=")) {

			// The low precedence makes arithmetic on both sides run before the comparison, so
			// 1+2<4 compares 3 with 4 and yields 1; the 1/0 result is what eval tests with check >
			// 0.
			return new Operator("<=", 2, true, 4) {	
				@Override
				public double apply(double[] values) {
					if (values[0] <= values[1]) return 1d;
					return 0d;
				}
			};	

		}else if(data.contains(">=")) {

			return new Operator(">=", 2, true, 4) {	
				@Override
				public double apply(double[] values) {
					if (values[0] >= values[1]) return 1d;
					return 0d;
				}
			};	

		}else if(data.contains("<")) {

			return new Operator("<", 2, true, 4) {	
				@Override
				public double apply(double[] values) {
					if (values[0] < values[1]) return 1d;
					return 0d;
				}
			};	

		}else if(data.contains(">")) {

			return new Operator(">", 2, true, 4) {	
				@Override
				public double apply(double[] values) {
					if (values[0] > values[1]) return 1d;
					return 0d;
				}
			};	

		}

		return null;
	}	

	private Expression getExpressionWithSymbole(ExpressionBuilder builder) {	
		// pi and e must be declared as variables before build so expressions can refer to them by
		// name.
		return builder.variables("pi", "e")
				.build()
				.setVariable("pi", Math.PI)
				.setVariable("e", Math.E);
	}

	public String eval(String data) {

		StringBuilder numericData = new StringBuilder();

		// keep only the characters allowed in an expression
		for(int i  = 0; i < data.length(); i++) {		

			String s = data.substring(i, i + 1);	

			if(NUMERIC_FUNCTION.indexOf(s) != -1)
				numericData.append(s);		
		}

		data = numericData.toString();

		if(data.length() > 0){

			DecimalFormat df; 

			if(comma) {				
				df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.FRENCH));
				// With comma set, "1,5" becomes "1.5"; otherwise "1,000" becomes "1000".
				data = data.replace(",", ".");

			}else {				
				df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
				data = data.replace(",", "");
			}

			df.setMaximumFractionDigits(340);

			double calc = 0;

			// if(condition;then;else)
			Matcher verif = IF_THEN_ELSE_REGEXP.matcher(data); 

			// Only the first if(...) is used, and any text around it is ignored; each part stops
			// at the next ')', so a part cannot contain parentheses.
			if(verif.find()) {					
				try {								
					String regData = verif.group(1);

					ExpressionBuilder builder = new ExpressionBuilder(regData);						
					Operator operator = getOperator(regData);						
					if(operator != null) {
						builder = builder.operator(operator);
					}						
					double check = getExpressionWithSymbole(builder).evaluate();

					// For if(2>1;10;20) the condition evaluates to 1, so "10" is evaluated and
					// calc becomes 10.
					if(check > 0) {
						regData = verif.group(2);						
						builder = new ExpressionBuilder(regData);
						operator = getOperator(regData);							
						if(operator != null) {
							builder = builder.operator(operator);
						}							
						calc = getExpressionWithSymbole(builder).evaluate();

					}else {
						regData = verif.group(3);						
						builder = new ExpressionBuilder(regData);
						operator = getOperator(regData);							
						if(operator != null) {
							builder = builder.operator(operator);
						}							
						calc = getExpressionWithSymbole(builder).evaluate();
					}

				} catch (Exception e) {
					return "NaN";
				}

			}else {				
				try {						
					ExpressionBuilder builder = new ExpressionBuilder(data);					
					Operator operator = getOperator(data);					
					if(operator != null) {
						builder = builder.operator(operator);
					}					
					calc = getExpressionWithSymbole(builder).evaluate();


				} catch (Exception e) {				
					return "NaN";
				}
			}

			String result = null;

			// NaN or an infinite value has no decimal form and is returned as "NaN".
			if(!Double.isFinite(calc)) return "NaN";

			// valueOf uses the double's shortest decimal text, so 2.345 with decimal 2 rounds to
			// "2.35", and 2.0 with no decimal setting becomes "2".
			BigDecimal bd = BigDecimal.valueOf(calc);

			if(decimal > -1) {
				result = bd.setScale(decimal, RoundingMode.HALF_UP).toPlainString();

			}else {
				result = bd.toPlainString().replaceFirst("\\.0$","");
			}

			if(comma) {
				// Converts the dot from toPlainString back to the comma form used by the input.
				return result.replace(".", ",");

			}else {
				return result.replace(",", ".");

			}
		}

		// Reached when filtering left nothing to evaluate.
		return "0";
	}
}

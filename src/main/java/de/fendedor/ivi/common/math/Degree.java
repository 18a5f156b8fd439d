/*
 * Holds an angle as a sign plus whole degrees, minutes, seconds and hundredths of a second, and
 * converts between that form, decimal degrees and text. Every constructor funnels into the
 * five-argument one, which fixes the sign and checks the ranges. parseString and decimalToGrad
 * build instances through those constructors and may carry rounded hundredths upward with
 * roundCentiSeconds. The parts are stored non-negative, with the sign held only in the positive
 * flag, which toDecimal, toString and toLocalizedString reapply.
 */
package de.fendedor.ivi.common.math;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringNumber;
import de.fendedor.ivi.common.general.i18n.LocalizedStringParameterised;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public class Degree
{
	private static final long serialVersionUID = -6500253092491782174L;

	/**
	 * Sign of the whole angle; after construction the four magnitude fields are never negative and
	 * an all-zero angle is positive.
	 */
	private boolean positive;
	private int     grad;
	private int     minuten;
	private int     sekunden;
	private double  centiSekunden;

	public Degree(double grad)
	{
		// Splits the whole degrees from the fraction of the absolute value and turns the fraction
		// into minutes, e.g. -12.5 becomes 12° and 30.0 minutes; the sign is set apart, zero stays
		// positive.
		this((int) Math.floor(Math.abs(grad)), (Math.abs(grad) - Math.floor(Math.abs(grad))) * 60);
		// The delegated call saw only non-negative parts and so set the flag true; the sign is
		// reapplied here, while a value whose parts all come out zero stays positive.
		positive = grad >= 0 || (this.grad == 0 && minuten == 0 && sekunden == 0 && centiSekunden == 0);
	}

	public Degree(int grad, double minuten)
	{
		// Splits fractional minutes into whole minutes and seconds, e.g. (12, 30.75) gives 30
		// minutes and 45.0 seconds.
		this(grad, (int) Math.floor(minuten), (minuten - (int) Math.floor(minuten)) * 60);
	}

	public Degree(int grad, int minuten, double sekunden)
	{
		// Turns the fraction of the seconds into hundredths, e.g. 15.25 seconds gives 15 seconds
		// and 25.0 hundredths.
		this(grad, minuten, (int) Math.floor(sekunden), (sekunden - (int) Math.floor(sekunden)) * 100);
	}

	public Degree(int grad, int minuten, int sekunden, double centiSekunden)
	{
		this(grad, minuten, sekunden, centiSekunden, null);
	}

	public Degree(int grad, int minuten, int sekunden, double centiSekunden, Boolean positive)
	{
		// Without an explicit sign, the first nonzero part decides it and only that part is made
		// absolute, so (-5, -3, 0, 0) fails the range check below with minutes -3.
		if (positive == null)
		{
			if (grad != 0)
			{
				this.positive = grad > 0;
				grad = Math.abs(grad);
			}
			else if (minuten != 0)
			{
				this.positive = minuten > 0;
				minuten = Math.abs(minuten);
			}
			else if (sekunden != 0)
			{
				this.positive = sekunden > 0;
				sekunden = Math.abs(sekunden);
			}
			else if (centiSekunden != 0)
			{
				this.positive = centiSekunden > 0;
				centiSekunden = Math.abs(centiSekunden);
			}
			else
			{
				this.positive = true;
			}
		}
		else
		{
			// An explicit negative sign on an all-zero angle is dropped, so no negative zero
			// exists.
			if (grad == 0 && minuten == 0 && sekunden == 0 && centiSekunden == 0)
			{
				this.positive = true;
			}
			else
			{
				this.positive = positive;
			}
		}
		// NaN fails every comparison, so it needs its own test to be rejected.
		if (grad < 0 || minuten >= 60 || minuten < 0 || sekunden >= 60 || sekunden < 0 || centiSekunden >= 100 || centiSekunden < 0 || Double.isNaN(centiSekunden))
		{
			throw new IllegalArgumentException("Die Werte müssen positiv und Sekunden/Minuten kleiner als 60 sein und CentiSekunden kleiner als 100!");
		}
		this.grad = grad;
		this.minuten = minuten;
		this.sekunden = sekunden;
		this.centiSekunden = centiSekunden;
	}

	/**
	 * Rounds hundredths to a whole number and carries upward: 59°59'59" with 99.6 hundredths
	 * becomes 60°0'0" with 0 hundredths. Degrees have no upper limit and are not wrapped.
	 */
	public void roundCentiSeconds()
	{
		centiSekunden = Math.round(centiSekunden);
		if (centiSekunden >= 100)
		{
			centiSekunden -= 100;
			sekunden++;
			if (sekunden >= 60)
			{
				sekunden -= 60;
				minuten++;
				if (minuten >= 60)
				{
					minuten -= 60;
					grad++;
				}
			}
		}
	}

	public static Degree parseString(String gradzahl)
	{
		if (gradzahl == null)
		{
			throw new IllegalArgumentException("Der String darf nicht null sein!");
		}
		// Optional minus, degrees with °, minutes with ', seconds with an optional dot or comma
		// fraction, then " or two apostrophes, and only whitespace after; find has no start
		// anchor, so leading text before the angle is tolerated.
		Pattern p = Pattern.compile("\\s*(\\-)?(\\d+)°\\s*(\\d+)'\\s*(\\d+)((\\.|,)\\d+)?(\"|[']{2})\\s*\\z");
		Matcher m = p.matcher(gradzahl);
		if (!m.find())
		{
			return null;
		}
		String sSig = m.group(1);
		String sDeg = m.group(2);
		String sMin = m.group(3);
		String sSec = m.group(4);
		String sDeciSec = m.group(5);
		if (sDeciSec != null)
		{
			sDeciSec = sDeciSec.substring(1);
		}
		try
		{
			// Fraction digits are scaled to hundredths by 10^(2 - length): "5" gives 50, "05"
			// gives 5, "123" gives 12.3.
			Degree d = new Degree(Integer.parseInt(sDeg), Integer.parseInt(sMin), Integer.parseInt(sSec), sDeciSec == null ? 0 : Integer.parseInt(sDeciSec) * Math.pow(10, (2 - sDeciSec.length())), sSig == null || sSig.length() == 0);
			// Longer fractions such as 12.3 hundredths keep their exact value unrounded.
			if (sDeciSec == null || sDeciSec.length() <= 2)
			{
				d.roundCentiSeconds();
			}
			return d;
		}
		catch (NumberFormatException e)
		{
			// The pattern admits only digits, so parsing fails only beyond int range; out-of-range
			// minutes such as 75 still raise IllegalArgumentException from the constructor.
			throw new IllegalStateException("Das Pattern ist ungültig!");
		}
	}

	public double toDecimal()
	{
		// Nests units from smallest up: 12°30'0" gives ((0/100 + 0)/60 + 30)/60 + 12 = 12.5 before
		// the sign is applied.
		return (positive ? 1d : -1d) * (((getCentiSekunden() / 100d + getSekunden()) / 60d + getMinuten()) / 60d + getGrad());
	}

	public int getGrad()
	{
		return grad;
	}

	public int getMinuten()
	{
		return minuten;
	}

	public int getSekunden()
	{
		return sekunden;
	}

	public double getCentiSekunden()
	{
		return centiSekunden;
	}

	@Nonnull
	public LocalizedString toLocalizedString()
	{
		// Seconds and hundredths are shown as one number with two decimals, e.g. 15 and 25 as
		// 15.25.
		return new LocalizedStringParameterised("%s%s° %s' %s\"", positive ? "" : "-", new LocalizedStringNumber(grad), new LocalizedStringNumber(minuten), new LocalizedStringNumber(sekunden + 0.01d * centiSekunden, 2));
	}

	@Override
	public String toString()
	{
		return String.format("%s%d° %d' %.2f\"", positive ? "" : "-", grad, minuten, sekunden + 0.01d * centiSekunden);
	}

	public boolean isPositive()
	{
		return positive;
	}

	@Nonnull
	public static Degree decimalToGrad(double v)
	{
		return decimalToGrad(v, false);
	}

	@Nonnull
	public static Degree decimalToGrad(double v, boolean roundCentiSeconds)
	{
		Degree d = new Degree(v);
		if (roundCentiSeconds)
		{
			d.roundCentiSeconds();
		}
		return d;
	}

	/**
	 * Hash and equality use the stored parts, not the decimal value, so a rounded and an unrounded
	 * form of nearly the same angle differ.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(centiSekunden);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + grad;
		result = prime * result + minuten;
		result = prime * result + (positive ? 1231 : 1237);
		result = prime * result + sekunden;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Degree other = (Degree) obj;
		if (Double.doubleToLongBits(centiSekunden) != Double.doubleToLongBits(other.centiSekunden))
		{
			return false;
		}
		if (grad != other.grad)
		{
			return false;
		}
		if (minuten != other.minuten)
		{
			return false;
		}
		if (positive != other.positive)
		{
			return false;
		}
		if (sekunden != other.sekunden)
		{
			return false;
		}
		return true;
	}

}

/*
 * Holds one set of audio measurement results: three boolean flags, an Rt60 integer and the speaker
 * sample rate in Hz, each with a getter and a setter, and all of them printed by toString.
 */
package vulture.module.audio;

import android.support.annotation.Keep;

@Keep
public class AudioCalcResult {
	private boolean isClipping;
	private boolean isReverberation;
	private boolean isClockDrift;
	private int Rt60;
	private int spkSampleRate; // Hz

	public AudioCalcResult() {
	}

	public int getRt60() {
		return Rt60;
	}

	public int getSpkSampleRate() {
		return spkSampleRate;
	}

	public boolean isClipping() {
		return isClipping;
	}

	public boolean isClockDrift() {
		return isClockDrift;
	}

	public boolean isReverberation() {
		return isReverberation;
	}

	public void setClipping(boolean isClipping) {
		this.isClipping = isClipping;
	}

	public void setClockDrift(boolean isClockDrift) {
		this.isClockDrift = isClockDrift;
	}

	public void setReverberation(boolean isReverberation) {
		this.isReverberation = isReverberation;
	}

	public void setRt60(int rt60) {
		Rt60 = rt60;
	}

	public void setSpkSampleRate(int spkSampleRate) {
		this.spkSampleRate = spkSampleRate;
	}

	@Override
	public String toString() {
		return "AudioCalcResult{" +
				"isClipping=" + isClipping +
				", isReverbration=" + isReverberation +
				", isClockDrift=" + isClockDrift +
				", Rt60=" + Rt60 +
				", spkSampleRate=" + spkSampleRate +
				'}';
	}
}

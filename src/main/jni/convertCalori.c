/*
 * 能量换算: the energy (kcal) of a 2-minute block of per-second intensities.
 *
 * Each second's intensity (mean deviation from gravity in 0.047 g units, 0..127) gives an
 * effort in METs: 0 for a still second, 1.0 + 0.4 per unit up to 20 (9 METs), then 0.1 more
 * per unit (19.7 METs at 127). 1 MET burns 1 kcal per kg per hour, so the block's energy is
 * weight * sum(METs) / 3600, rounded half up. This matches the app's thresholds: 3 METs held
 * for 120 s give weight/10 (Constants.met3Energy), 1 MET gives weight/30 (met1Energy).
 * s19 and the two fixed arguments (6, 4) are accepted as the caller passes them; they do not
 * change the result.
 */
#include <jni.h>

/* effort of one second in tenths of a MET */
static long met10(int intensity)
{
	if (intensity <= 0)
		return 0;
	if (intensity <= 20)
		return 10 + 4 * intensity;
	return 90 + (intensity - 20);
}

JNIEXPORT jint JNICALL Java_com_talledex_zjjk_convertcalori_ConvertCalori_convertsCalori(
	JNIEnv *env, jclass cls, jbyteArray secValue, jint weight, jint s19, jint a, jint b)
{
	jsize len, i;
	jbyte *values;
	long sum = 0;

	(void)cls; (void)s19; (void)a; (void)b;
	if (secValue == NULL)
		return 0;
	len = (*env)->GetArrayLength(env, secValue);
	values = (*env)->GetByteArrayElements(env, secValue, NULL);
	if (values == NULL)
		return 0;
	for (i = 0; i < len; i++)
		sum += met10(values[i]);
	(*env)->ReleaseByteArrayElements(env, secValue, values, JNI_ABORT);
	/* weight [kg] * sum [0.1 MET * s] / 36000 = kcal */
	return (jint)(((long)weight * sum + 18000) / 36000);
}
